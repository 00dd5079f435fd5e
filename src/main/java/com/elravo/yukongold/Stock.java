/*
 * Models the face-down draw pile. It places itself at one end of the top row and draws either its
 * top card, with an optional count badge, or an empty-pile image. It deals cards to the waste or
 * the tableaus, recycles the waste when the game allows, and judges whether any stock or waste
 * card could still be played. MoveCardsToWaste, MoveCardToFoundation and DealCardsToTableaus push
 * UndoItem records onto the caller's stack, and MoveCards pulls cards back onto the pile. The
 * static hopeless flag is written by MoveCardsToWaste and read by Hopeless when scanning is off.
 */
package com.elravo.yukongold;

import com.elravo.yukonbase.*;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class Stock extends CardBase {
    protected int countX;
    protected int countY;
    /**
     * Shared by all instances. Only right and bottom are ever set, by SetSrcRect, so the source
     * region starts at the bitmap's top-left corner.
     */
    private static Rect rectSrc = new Rect(0, 0, 0, 0);
    private static Rect rectDest = new Rect();
    private static Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Set false after each deal to the waste. On each redeal it becomes true if no card was played
     * since the previous redeal. Hopeless returns it only when scanStockAndWaste is off.
     */
    public static boolean hopeless = false;
    protected static String countText;
    protected static String turns = null;
    protected static Rect rectUnder = new Rect();
    /**
     * Reused to format the count text without a new builder on each draw.
     */
    protected static StringBuilder stockBuilder = new StringBuilder(16);

    public Stock() {
        SetLocationAndSize();
    }

    @Override
    public void Add(Card card) {
        card.faceUp = false;
        cards.add(card);
        card.SetLocationAndSize(rect.left, rect.top);
    }

    @Override
    public void SetLocationAndSize() {
        // A right-handed layout puts the stock over the last tableau column, otherwise over the
        // first. For example, with 7 spaces and right-handed play, positionBase is 6, so left =
        // cardMargin + 6 * (cardWidth + cardSpacing).
        int positionBase = (yukon.handedness == yukon.Handedness.right ? yukon.tableauSpaces - 1 : 0);
        rect.left = yukon.cardMargin + positionBase * (yukon.cardWidth + yukon.cardSpacing);
        rect.top = yukon.dp2px(6);
        rect.right = rect.left + yukon.cardWidth;
        rect.bottom = rect.top + yukon.cardHeight;
    }

    private void SetSrcRect() {
        // With dynamic scaling, a fixed 112 by 145 region of the image is stretched into the
        // card-sized destination; otherwise the image is read at card size.
        if (yukon.dynamicallyScaleImages) {
            rectSrc.right = 112;
            rectSrc.bottom = 145;
        } else {
            rectSrc.right = yukon.cardWidth;
            rectSrc.bottom = yukon.cardHeight;
        }
    }

    @Override
    public void Draw(Canvas canvas, boolean drawSelected) {
        // For an empty pile, an image is drawn at the stock slot, shifted down by yOfs.
        if (cards.size() == 0) {
            SetSrcRect();
            rectDest.left = rect.left;
            rectDest.top = yukon.yOfs + rect.top;
            rectDest.right = rectDest.left + yukon.cardWidth;
            rectDest.bottom = rectDest.top + yukon.cardHeight;
            // The crossed image is used for the listed games and settings. These include Klondike
            // Vegas once redeals reach klondikeStockCards - 1, where MoveCardsToWaste no longer
            // recycles the waste. All other cases show the plain stock image.
            if ((yukon.gameType == yukon.GameType.Canfield && yukon.canfieldStockCards == 1) ||
                    yukon.gameType == yukon.GameType.Golf ||
                    (yukon.gameType == yukon.GameType.Klondike && yukon.vegas && yukon.redeals >= yukon.klondikeStockCards - 1) ||
                    yukon.gameType == yukon.GameType.FortyThieves || yukon.gameType == yukon.GameType.Scorpion ||
                    yukon.gameType == yukon.GameType.Spider || yukon.gameType == yukon.GameType.TriPeaks) {
                canvas.drawBitmap(yukon.stockXImage, rectSrc, rectDest, paint);
            } else {
                canvas.drawBitmap(yukon.stockImage, rectSrc, rectDest, paint);
            }
        } else {
            // Only the top card is drawn, since Add places every card at the same spot.
            cards.get(cards.size() - 1).Draw(canvas, rect.left, rect.top);
            if (yukon.showCardCount)
                DrawCardCount(canvas);
        }
    }

    public void DrawCardCount(Canvas canvas) {
        DrawCardCount(canvas, cards.size());
    }

    public void DrawCardCount(Canvas canvas, int numCards) {
        Paint paint = (yukon.dialogTheme == 3 ? yukon.whitePen : yukon.blackPen);
        // Padding scales with text size. A 30 px font gives vpadding 15, with hpadding 10 on the
        // stock or 12 in the corner.
        int vpadding = Math.round(paint.getTextSize() / 2.0f);
        // The badge box is sized from two digits, so one- and two-digit counts share the same box.
        String testWidth = "00";
        paint.getTextBounds(testWidth, 0, testWidth.length(), rectUnder);
        stockBuilder.setLength(0);
        stockBuilder.append(numCards);
        countText = stockBuilder.toString();

        int hpadding;
        int x, y;
        // The badge is centered on the stock unless high visibility is on. Otherwise it sits in
        // the workspace's bottom-right corner, moved right past a left button bar in landscape and
        // up above a bottom bar in portrait.
        if (yukon.showCardCountOnStock && !yukon.highVisibility) {
            hpadding = Math.round(paint.getTextSize() / 3.0f);
            x = rect.left + rect.width() / 2;
            y = yukon.yOfs + rect.top + rect.height() / 2;
        } else {
            hpadding = Math.round(paint.getTextSize() / 2.5f);
            x = yukon.workspaceWidth - rectUnder.width() / 2 - hpadding - hpadding - 1;
            if (yukon.landscape && yukon.buttonBarSideLand == yukon.Handedness.left) x += MainRelativeLayout.buttonBarWidth;
            y = yukon.workspaceHeight - rectUnder.height() / 2 - vpadding - vpadding;
            if (!yukon.landscape && yukon.buttonBarSidePort == yukon.ButtonSide.bottom) y -= MainRelativeLayout.buttonBarHeight;
        }

        DrawCardCount(canvas, x, y, paint, hpadding, vpadding, numCards);
    }

    protected void DrawCardCount(Canvas canvas, int x, int y, Paint paint, int hpadding, int vpadding, int numCards) {
        // Nothing is drawn while this pile holds no cards.
        if (cards.size() != 0) {
            stockBuilder.setLength(0);
            stockBuilder.append(numCards);
            countText = stockBuilder.toString();
            // The background box uses the two-digit bounds measured by the caller. Only afterwards
            // is rectUnder re-measured for the real text, whose height centers it vertically on y.
            MainRelativeLayout.DrawScoreGradient(canvas, x - rectUnder.width() / 2 - hpadding, y - rectUnder.height() / 2 - vpadding, x + rectUnder.width() / 2 + hpadding, y + rectUnder.height() / 2 + vpadding);
            paint.getTextBounds(countText, 0, countText.length(), rectUnder);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(countText, x, y + rectUnder.height() / 2, paint);
            // Alignment goes back to LEFT so that later users of the same shared pen get left
            // alignment.
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /**
     * Returns true when no move is found. With scanning on, it tests each card the deal would
     * expose against yukon.FindAllTableauMoves and against every foundation top. It temporarily
     * turns stock cards face up so those checks can see them.
     */
    public boolean Hopeless(Waste waste) {
        boolean result = false;
        if (yukon.scanStockAndWaste) {
            boolean found = false;
            int cardsToMove = Waste.CardsToMove();
            // The stock top is at the end of the list, and each deal leaves every cardsToMove-th
            // card showing. For example, size 10 with draw 3 visits i = 7, 4 and 1, and then -2
            // ends the loop.
            int i = cards.size() - cardsToMove;
            while (!found && i >= 0) {
                Card thisCard = cards.get(i);
                thisCard.faceUp = true;
                found = yukon.FindAllTableauMoves(this, i, true, false);
                for (int k = 0; !found && k < yukon.foundationCount; k++) {
                    Card topCard = yukon.foundations[k].GetTopCard();
                    found = thisCard.CanMoveToFoundation(topCard);
                }
                thisCard.faceUp = false;
                i -= cardsToMove;
            }

            // A short final deal exposes the bottom card. With i = -2 and draw 3, card 0 is
            // checked here. Size 9 ends at i = -3 and skips this step, because card 0 was already
            // visited.
            if (!found && i > -cardsToMove) {
                Card thisCard = cards.get(0);
                thisCard.faceUp = true;
                found = yukon.FindAllTableauMoves(this, 0, true, false);
                for (int k = 0; !found && k < yukon.foundationCount; k++) {
                    Card topCard = yukon.foundations[k].GetTopCard();
                    found = thisCard.CanMoveToFoundation(topCard);
                }
                thisCard.faceUp = false;
            }

            // temp lists the waste bottom to top, then the stock top to bottom, which is the order
            // the waste would hold after this pass. The real piles are left unchanged.
            if (!found && waste != null) {
                CardBase temp = new CardBase();
                for (i = 0; i < waste.cards.size(); i++)
                    temp.cards.add(waste.cards.get(i));
                for (i = cards.size() - 1; i >= 0; i--) {
                    Card thisCard = cards.get(i);
                    thisCard.faceUp = true;
                    temp.cards.add(thisCard);
                }
                // This visits position cardsToMove - 1 and then every cardsToMove-th position,
                // then the last card. For example, 8 cards with draw 3 checks 2 and 5, ends at i =
                // 8, and then checks 7.
                i = cardsToMove - 1;
                while (!found && i < temp.cards.size()) {
                    if (i < temp.cards.size()) {
                        found = yukon.FindAllTableauMoves(temp, i, true, false);
                        Card thisCard = temp.cards.get(i);
                        for (int k = 0; !found && k < yukon.foundationCount; k++) {
                            Card topCard = yukon.foundations[k].GetTopCard();
                            found = thisCard.CanMoveToFoundation(topCard);
                        }
                    }
                    i += cardsToMove;
                }

                if (!found && i >= temp.cards.size() && temp.cards.size() > 0) {
                    Card thisCard = temp.cards.get(temp.cards.size() - 1);
                    found = yukon.FindAllTableauMoves(temp, temp.cards.size() - 1, true, false);
                    for (int k = 0; !found && k < yukon.foundationCount; k++) {
                        Card topCard = yukon.foundations[k].GetTopCard();
                        found = thisCard.CanMoveToFoundation(topCard);
                    }
                }

                // Stock cards turned face up while building temp are turned back down here.
                for (i = cards.size() - 1; i >= 0; i--)
                    cards.get(i).faceUp = false;
            }
            result = !found;
        } else
            result = hopeless;
        return result;
    }

    /**
     * Deals up to cardsToMove cards from the stock top to the waste. If the stock is empty and the
     * game allows it, it instead turns the whole waste back into the stock and counts a redeal.
     */
    public void MoveCardsToWaste(Waste waste, ArrayList<UndoItem> undoStack) {
        if (cards.size() > 0) {
            int cardsToMove = Waste.CardsToMove();
            int i = 0;
            // After this step, i is the number of cards actually moved. Draw 3 from 5 moves two
            // cards in the loop and one more below, giving i = 3. From 2 cards only the loop runs,
            // giving i = 2.
            for (; i < cardsToMove - 1 && cards.size() > 0; i++) {
                waste.Add(cards.get(cards.size() - 1));
                cards.remove(cards.size() - 1);
            }
            if (cards.size() > 0) {
                i++;
                waste.Add(cards.get(cards.size() - 1));
                cards.remove(cards.size() - 1);
            }

            undoStack.add(new UndoItem(this, waste, i, 1, false));

            if (yukon.handedness == yukon.Handedness.left && cardsToMove == 3) {
                waste.SetLocationAndSize();
            }
            hopeless = false;
        } else if ((yukon.gameType == yukon.GameType.Canfield && yukon.canfieldStockCards == 3) ||
                (yukon.gameType == yukon.GameType.Klondike && (!yukon.vegas || yukon.redeals < yukon.klondikeStockCards - 1)) ||
                (yukon.gameType == yukon.GameType.DoubleKlondike)) {
            // A full pass with no card played marks the game hopeless, and cardPlayed is cleared
            // so the next pass is watched afresh.
            hopeless = !yukon.cardPlayed;
            yukon.cardPlayed = false;
            int wasteCount = waste.cards.size();
            // Taking the waste top first reverses the pile, so the waste bottom ends up on the
            // stock top, and Add turns each card face down.
            while (waste.cards.size() > 0) {
                Add(waste.cards.get(waste.cards.size() - 1));
                waste.cards.remove(waste.cards.size() - 1);
            }
            // The whole recycle is recorded as one UndoItem carrying the waste count.
            undoStack.add(new UndoItem(waste, this, wasteCount, 1, false));
            yukon.redeals++;
        }
    }

    @Override
    public boolean MoveCardToFoundation(Foundation dest, ArrayList<UndoItem> undoStack) {
        boolean result = false;
        int size = cards.size();
        if (size > 0) {
            // With animation on, selectedCardIndex marks the top card for AnimatedMove and is
            // reset to -1 afterwards. Without animation the card is moved directly.
            if (yukon.animDuration > 0) {
                selectedCardIndex = size - 1;
                AnimatedMove(dest);
                selectedCardIndex = -1;
            } else {
                dest.Add(cards.get(size - 1));
                cards.remove(size - 1);
            }
            undoStack.add(new UndoItem(this, dest, 1, 1, true));
            result = true;
        }
        return result;
    }

    public void DealCardsToTableaus(ArrayList<UndoItem> undoStack) {
        // Each UndoItem from one deal carries a group value of 3 for Scorpion and 10 otherwise.
        int groupUndo = 10;
        if (yukon.gameType == yukon.GameType.Scorpion) groupUndo = 3;
        // One card goes to each tableau in turn from the first, stopping early if the stock runs
        // out.
        for (int i = 0; i < yukon.tableauSpaces && cards.size() > 0; i++) {
            if (yukon.animDuration > 0) {
                selectedCardIndex = cards.size() - 1;
                // The card is put back at the stock spot first so the animation starts from the
                // pile.
                cards.get(selectedCardIndex).SetLocationAndSize(rect.left, rect.top);
                AnimatedMove(yukon.tableaus[i]);
                selectedCardIndex = -1;
            } else {
                yukon.tableaus[i].Add(cards.get(cards.size() - 1));
                cards.remove(cards.size() - 1);
            }
            undoStack.add(new UndoItem(this, yukon.tableaus[i], 1, groupUndo, true));
        }
    }

    @Override
    public void MoveCards(UndoItem.UndoOp op, CardBase dest, int cardsToMove, boolean flipTopCard) {
        // Pulls cardsToMove cards one at a time from dest's top back onto the stock, which
        // reverses their order and turns each face down. It stops taking cards once dest is empty.
        for (int i = 0; i < cardsToMove; i++) {
            int lastCard = dest.cards.size() - 1;
            if (lastCard >= 0) {
                Add(dest.cards.get(lastCard));
                dest.cards.remove(lastCard);
            }
        }
    }
}
