/*
 * A playing card with its suit, rank, face-up state and on-screen rect, plus the rules for moving
 * it onto another card or a foundation, and the code to draw it. Every rule reads the current game
 * and variant from static fields of yukon, so the same card answers differently per game.
 * CanMoveTo falls through to CanBuild, which checks rank order and calls CanBuildSuit for the suit
 * or colour test. Draw records the position in rect, then draws the face or back through shared
 * static rects.
 */
package com.elravo.yukonbase;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class Card
{
    /**
     * Order matters: ordinals 0 and 1 (Spades, Clubs) form one colour and 2 and 3 (Hearts,
     * Diamonds) the other, which the alternating-colour tests rely on; the face drawing also uses
     * the ordinal as the suit's row in a rank's image.
     */
    public enum Suit
    {
        Spades,
        Clubs,
        Hearts,
        Diamonds
    }

    /**
     * Ordinals run from 0 for Ace to 12 for King; the rules compare ordinals, and a difference of
     * 12 stands for the wrap between Ace and King.
     */
    public enum Rank
    {
        Ace,
        Two,
        Three,
        Four,
        Five,
        Six,
        Seven,
        Eight,
        Nine,
        Ten,
        Jack,
        Queen,
        King
    }

    public Suit suit;
    public Rank rank;
    public boolean faceUp;
    public boolean visible = true;

    /**
     * Bounds as last drawn or placed; Draw and SetLocationAndSize overwrite it.
     */
    public Rect rect = new Rect();

    // for falling card animation
    public double animationStartAngle;
    public double animationDeltaAngle;
    public double animationAccel;
    public Point fallingOrigin;
    public double fallingOfs;
    public double fallingAngle;

    // drawing data that doesn't need to change for each drawn card
    // faster this way
    private static final Rect rectFaceSrc = new Rect(0, 0, 0, 0);
    private static final Rect rectBackSrc = new Rect(0, 0, 0, 0);
    private static final Rect rectDest = new Rect();
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public Card(Suit s, Rank r)
    {
        Init(s, r, true);
    }

    public Card(Suit s, Rank r, boolean fu)
    {
        Init(s, r, fu);
    }

    private void Init(Suit s, Rank r, boolean fu)
    {
        suit = s;
        rank = r;
        faceUp = fu;
    }

    public void SetLocationAndSize(int x, int y)
    {
        rect.set(x, y, x + yukon.cardWidth, y + yukon.cardHeight);
    }

    /**
     * Searches stock, waste, cells, tableaus and foundations in that order and returns the first
     * pile holding this card, or null when none does.
     */
    public CardBase GetCardBase()
    {
        int i;

        if (yukon.stock.cards.contains(this))
            return yukon.stock;

        if (yukon.waste.cards.contains(this))
            return yukon.waste;

        for (i = 0; i < yukon.cellCount; i++)
            if (yukon.cells[i].cards.contains(this))
                return yukon.cells[i];

        for (i = 0; i < yukon.tableauSpaces; i++)
            if (yukon.tableaus[i].cards.contains(this))
                return yukon.tableaus[i];

        for (i = 0; i < yukon.foundationCount; i++)
            if (yukon.foundations[i].cards.contains(this))
                return yukon.foundations[i];

        return null;
    }

    /**
     * Compares by identity, not equals, and returns the position counted from the start of the
     * list, or -1 if absent.
     */
    public int GetCardIndex(CardBase cb)
    {
        int count = cb.cards.size();
        for (int i = 0; i < count; i++)
            if (cb.cards.get(i) == this)
                return i;

        return -1;
    }

    // can this card be moved onto cardUnder (null for an empty space)?
    public boolean CanMoveTo(Card cardUnder)
    {
        return CanMoveTo(cardUnder, false);
    }

    public boolean CanMoveTo(Card cardUnder, boolean ignoreVariants)
    {
        // Canfield: a face-up card in a cell may go to an empty space; a waste card may fill an
        // empty space only while the first cell is empty; a card outside the tableaus may build on
        // any card; a tableau card may move only from index 0.
        if (yukon.gameType == yukon.GameType.Canfield)
        {
            boolean b = false;
            CardBase cb = GetCardBase();
            int index = GetCardIndex(cb);

            if ((cb instanceof Cell) && (cardUnder == null) && faceUp)
                b = true;
            else if ((cb instanceof Waste) && (cardUnder == null) && yukon.cells[0].cards.size() == 0)
                b = true;
            else if (!(cb instanceof Tableau) && (cardUnder != null) && CanBuild(cardUnder, ignoreVariants))
                b = true;
            else if ((cb instanceof Tableau) && (index == 0) && CanBuild(cardUnder, ignoreVariants))
                b = true;

            return b;
        }

        if (yukon.gameType == yukon.GameType.Golf)
            return false;

        // triPeaks is the same as golf
        if (yukon.gameType == yukon.GameType.TriPeaks)
            return false;

        // Outside Canfield, Golf and TriPeaks, a face-up King may always fill an empty space.
        if ((rank == Rank.King) && (cardUnder == null) && faceUp)
            return true;

        // These games, and Scorpion's Wasp variant, let any face-up card fill an empty space.
        if ((yukon.gameType == yukon.GameType.FreeCell ||
                yukon.gameType == yukon.GameType.FortyThieves ||
                yukon.gameType == yukon.GameType.Spider ||
                (yukon.gameType == yukon.GameType.Scorpion && yukon.scorpionVariant == yukon.ScorpionVariant.Wasp)) &&
                (cardUnder == null) && faceUp)
            return true;

        return CanBuild(cardUnder, ignoreVariants);
    }

    /**
     * Every branch that can return true needs cardUnder non-null and both cards face up, except
     * Spider and Scorpion, which skip this card's own face-up check; only the suit test differs.
     */
    public boolean CanBuildSuit(Card cardUnder, boolean ignoreVariants)
    {
        if (((yukon.gameType == yukon.GameType.Yukon) || (yukon.gameType == yukon.GameType.DoubleYukon)) && yukon.yukonBuildBySuit)
        {
            return faceUp && (cardUnder != null) && cardUnder.faceUp && (suit == cardUnder.suit);
        }
        else if (yukon.gameType == yukon.GameType.FortyThieves)
        {
            // Streets variants alternate colours: Hearts (2) on Spades (0) passes, Hearts on
            // Diamonds (3) fails; other Forty Thieves variants need the same suit.
            if ((yukon.fortyThievesVariant == yukon.FortyThievesVariant.Streets) || (yukon.fortyThievesVariant == yukon.FortyThievesVariant.RelaxedStreets))
                return faceUp && (cardUnder != null) && cardUnder.faceUp &&
                        (((suit.ordinal() <= 1) && (cardUnder.suit.ordinal() >= 2)) || ((suit.ordinal() >= 2) && (cardUnder.suit.ordinal() <= 1)));
            else
                return faceUp && (cardUnder != null) && cardUnder.faceUp && (suit == cardUnder.suit);
        }
        else if (yukon.gameType == yukon.GameType.Spider || yukon.gameType == yukon.GameType.Scorpion)
        {
            boolean b = (cardUnder != null) && faceUp && cardUnder.faceUp;
            // Spider and Scorpion accept any suit unless ignoreVariants is set, which then
            // requires the same suit.
            if (!ignoreVariants)
                return b;
            else
                return b && (suit == cardUnder.suit);
        }
        else if (yukon.gameType == yukon.GameType.FreeCell)
        {
            // With bakersGame set, FreeCell builds by suit instead of by alternating colour.
            if (yukon.bakersGame)
                return faceUp && (cardUnder != null) && cardUnder.faceUp && (suit == cardUnder.suit);
            else
                return faceUp && (cardUnder != null) && cardUnder.faceUp &&
                        (((suit.ordinal() <= 1) && (cardUnder.suit.ordinal() >= 2)) || ((suit.ordinal() >= 2) && (cardUnder.suit.ordinal() <= 1)));
        }
        else if (yukon.gameType == yukon.GameType.Golf || yukon.gameType == yukon.GameType.TriPeaks)
            return false;
        else
            return faceUp && (cardUnder != null) && cardUnder.faceUp &&
                    (((suit.ordinal() <= 1) && (cardUnder.suit.ordinal() >= 2)) || ((suit.ordinal() >= 2) && (cardUnder.suit.ordinal() <= 1)));
    }

    // in Canfield a king may also be built on an ace
    private boolean CanBuild(Card cardUnder, boolean ignoreVariants)
    {
        // Canfield builds down by one, for example Nine (8) on Ten (9), and also King (12) on Ace
        // (0), using the alternating-colour test from CanBuildSuit's final branch.
        if (yukon.gameType == yukon.GameType.Canfield)
            return CanBuildSuit(cardUnder, ignoreVariants) &&
                    ((rank.ordinal() == (cardUnder.rank.ordinal() - 1)) || ((rank.ordinal() == Rank.King.ordinal()) && (cardUnder.rank.ordinal() == Rank.Ace.ordinal())));

        if (((yukon.gameType == yukon.GameType.Yukon) || (yukon.gameType == yukon.GameType.DoubleYukon)) && yukon.yukonBuildBySuit)
        {
            // With yukonAlaska the rank may go up or down by one, and Ace and King count as
            // adjacent through the difference of 12.
            if (yukon.yukonAlaska)
                return CanBuildSuit(cardUnder, ignoreVariants) &&
                        ((Math.abs(rank.ordinal() - cardUnder.rank.ordinal()) == 1) || (Math.abs(rank.ordinal() - cardUnder.rank.ordinal()) == 12));
            else
                return CanBuildSuit(cardUnder, ignoreVariants) && (rank.ordinal() == (cardUnder.rank.ordinal() - 1));
        }
        else if (yukon.gameType == yukon.GameType.FortyThieves)
            return CanBuildSuit(cardUnder, ignoreVariants) && (rank.ordinal() == (cardUnder.rank.ordinal() - 1));
        else if (yukon.gameType == yukon.GameType.Spider || yukon.gameType == yukon.GameType.Scorpion)
        {
            boolean b = CanBuildSuit(cardUnder, ignoreVariants) && (rank.ordinal() == (cardUnder.rank.ordinal() - 1));
            if (!ignoreVariants)
                return b;
            else
                return b && (suit == cardUnder.suit);
        }
        else if (yukon.gameType == yukon.GameType.FreeCell)
            return CanBuildSuit(cardUnder, ignoreVariants) && (rank.ordinal() == (cardUnder.rank.ordinal() - 1));
        else if (yukon.gameType == yukon.GameType.Golf || yukon.gameType == yukon.GameType.TriPeaks)
            return false;
        else
            return CanBuildSuit(cardUnder, ignoreVariants) && (rank.ordinal() == (cardUnder.rank.ordinal() - 1));
    }

    public boolean CanMoveToFoundation(Card cardUnder)
    {
        return CanMoveToFoundation(cardUnder, false);
    }

    public boolean CanMoveToFoundation(Card cardUnder, boolean ignoreVariants)
    {
        // Spider and Scorpion refuse foundation moves here unless ignoreVariants is set.
        if ((yukon.gameType == yukon.GameType.Spider || yukon.gameType == yukon.GameType.Scorpion) && !ignoreVariants)
            return false;

        // Canfield foundations start with the card whose rank ordinal equals
        // yukon.canfieldBaseRank and build up in suit, wrapping from King to Ace; with base 6
        // (Seven), a pile that reaches King takes the Ace next.
        if (yukon.gameType == yukon.GameType.Canfield)
            return ((rank.ordinal() == yukon.canfieldBaseRank) && (cardUnder == null) && faceUp) ||
                    ((cardUnder != null) && faceUp && cardUnder.faceUp &&
                            (suit == cardUnder.suit) && ((rank.ordinal() == (cardUnder.rank.ordinal() + 1)) ||
                            ((rank.ordinal() == Rank.Ace.ordinal()) && (cardUnder.rank.ordinal() == Rank.King.ordinal()))));
        else if (yukon.gameType == yukon.GameType.Golf)
        {
            // Golf ignores suit and face-up state and accepts one rank up or down; with
            // golfPuttPutt, Ace and King also count as adjacent.
            if (yukon.golfPuttPutt)
                return (cardUnder != null) && ((Math.abs(rank.ordinal() - cardUnder.rank.ordinal()) == 1) || (Math.abs(rank.ordinal() - cardUnder.rank.ordinal()) == 12));
            else
                return (cardUnder != null) && (Math.abs(rank.ordinal() - cardUnder.rank.ordinal()) == 1);
        }
        else if (yukon.gameType == yukon.GameType.TriPeaks)
            return (cardUnder != null) && ((Math.abs(rank.ordinal() - cardUnder.rank.ordinal()) == 1) || (Math.abs(rank.ordinal() - cardUnder.rank.ordinal()) == 12));
        else
            return ((rank == Rank.Ace) && (cardUnder == null) && faceUp) ||
                    ((cardUnder != null) && faceUp && cardUnder.faceUp &&
                            (suit == cardUnder.suit) && (rank.ordinal() == (cardUnder.rank.ordinal() + 1)));
    }

    public void Draw(Canvas canvas, int x, int y)
    {
        Draw(canvas, false, x, y, yukon.cardHeight);
    }

    public void Draw(Canvas canvas, int x, int y, int visibleHeight)
    {
        Draw(canvas, false, x, y, visibleHeight);
    }

    public void Draw(Canvas canvas, boolean showFace, int x, int y)
    {
        Draw(canvas, showFace, x, y, yukon.cardHeight);
    }

    public void Draw(Canvas canvas, boolean showFace, int x, int y, int visibleHeight)
    {
        // Set before the visibility check, so a hidden card still records where it would be drawn.
        rect.set(x, y, x + yukon.cardWidth, y + yukon.cardHeight);

        if (!visible)
            return;

        // showFace shows the face even for a face-down card.
        if (faceUp || showFace)
            DrawCardFace(canvas, visibleHeight);
        else
            DrawCardBack(canvas, visibleHeight);
    }

    // draws the card at x, y regardless of visibility, then restores its rect
    public void ForceDraw(Canvas canvas, int x, int y, int visibleHeight)
    {
        // Copies rect so that drawing elsewhere leaves the card's recorded position unchanged;
        // visible is ignored here.
        Rect restoreRect = new Rect(rect);
        rect.set(x, y, x + yukon.cardWidth, y + yukon.cardHeight);
        if (faceUp)
            DrawCardFace(canvas, visibleHeight);
        else
            DrawCardBack(canvas, visibleHeight);
        rect.set(restoreRect);
    }

    // set up the rectFaceSrc to draw only the visibleHeight portion of the card face proportionately to the source
    private void SetFaceSrcRect(int visibleHeight)
    {
        // Scaled sources are 224 x 290 per card, or 226 x 292 when screenWidth is at least 600, so
        // the visible height is converted into source pixels; with cardHeight 145, visibleHeight
        // 40 and a narrower screen, Hearts gives top 2 * 290 = 580 and bottom 580 + ceil(40 * 2.0)
        // = 660.
        if (yukon.dynamicallyScaleImages)
        {
            // with the base image the card is 224 x 290
            final int isLargeImage = (yukon.screenWidth >= 600) ? 1 : 0;

            // each rank's image holds the four suits stacked vertically
            rectFaceSrc.top = suit.ordinal() * (290 + isLargeImage + isLargeImage);
            rectFaceSrc.right = 224 + isLargeImage + isLargeImage;
            double numerator = 290 + isLargeImage + isLargeImage;
            double denominator = yukon.cardHeight;
            rectFaceSrc.bottom = rectFaceSrc.top + (int)Math.ceil(visibleHeight * (numerator / denominator));
        }
        else
        {
            // Unscaled images already match the card size, so source rows map one to one onto
            // screen rows.
            rectFaceSrc.top = suit.ordinal() * yukon.cardHeight;
            rectFaceSrc.right = yukon.cardWidth;
            rectFaceSrc.bottom = rectFaceSrc.top + visibleHeight;
        }
    }

    private void DrawCardFace(Canvas canvas, int visibleHeight)
    {
        SetFaceSrcRect(visibleHeight);

        // destination, referenced to the top-left of the source image
        rectDest.set(rect);
        rectDest.bottom = rectDest.top + visibleHeight;
        // Shifts every face and back down by the shared yukon.yOfs.
        rectDest.offset(0, yukon.yOfs);

        canvas.drawBitmap(yukon.cardFaceImages[rank.ordinal()], rectFaceSrc, rectDest, paint);
    }

    private void SetBackSrcRect(int visibleHeight)
    {
        if (yukon.dynamicallyScaleImages)
        {
            // with the base image the card is 224 x 290
            final int isLargeImage = (yukon.screenWidth >= 600) ? 1 : 0;

            rectBackSrc.right = 224 + isLargeImage + isLargeImage;
            double numerator = 290 + isLargeImage + isLargeImage;
            double denominator = yukon.cardHeight;
            // Same scaling as the face, but the back image holds one card, so its source top stays
            // 0.
            rectBackSrc.bottom = (int)Math.ceil(visibleHeight * (numerator / denominator));
        }
        else
        {
            rectBackSrc.right = yukon.cardWidth;
            rectBackSrc.bottom = visibleHeight;
        }
    }

    private void DrawCardBack(Canvas canvas, int visibleHeight)
    {
        SetBackSrcRect(visibleHeight);

        // destination, referenced to the top-left of the source image
        rectDest.set(rect);
        rectDest.bottom = rectDest.top + visibleHeight;
        rectDest.offset(0, yukon.yOfs);

        canvas.drawBitmap(yukon.cardBackImage, rectBackSrc, rectDest, paint);
    }
}
