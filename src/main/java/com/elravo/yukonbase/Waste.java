/*
 * Holds the waste pile: Add turns cards face up at the pile's origin, Draw fans the top one to
 * three cards, and only the top card moves to a tableau or foundation, each move adding an
 * UndoItem. Placement depends on handedness, and in left-handed three-card modes rect.left shifts
 * right by thirds as the pile grows, so SetLocationAndSize reruns after each move. An empty pile,
 * or a single card being dragged, shows the waste image at baseLeft. MoveCards pulls cards back
 * through Add during undo and redo.
 */
package com.elravo.yukonbase;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class Waste extends CardBase
{
    /**
     * Shared by all Waste instances; Draw overwrites them on every call.
     */
    private static final Rect       rectSrc = new Rect(0, 0, 0, 0), rectDest = new Rect();
    private static final Paint      paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Left edge before the three-card shift, where the empty-pile image is drawn.
     */
    private int         baseLeft = 0;

    public Waste()
    {
        SetLocationAndSize();
    }

    @Override
    public void Add(Card card)
    {
        card.faceUp = true;
        cards.add(card);
        // New cards take the pile's current origin.
        card.SetLocationAndSize(rect.left, rect.top);
    }

    @Override
    public int Select(boolean sel, int moveX, int moveY)
    {
        Select(sel);
        if (sel)
        {
            // The selection is always the top card; the touch coordinates are not used.
            selectedCardIndex = cards.size()-1;
        }
        return selectedCardIndex;
    }

    public static int CardsToMove()
    {
        // Klondike, Canfield and DoubleKlondike use their configured draw counts, and every other
        // game draws 1.
        return (yukon.gameType == yukon.GameType.Klondike ? yukon.klondikeStockCards : (yukon.gameType == yukon.GameType.Canfield ? yukon.canfieldStockCards : (yukon.gameType == yukon.GameType.DoubleKlondike ? yukon.doubleKlondikeStockCards : 1)));
    }

    @Override
    public void SetLocationAndSize()
    {
        // Right-handed layouts put the waste in column tableauSpaces-2, left-handed ones in column
        // 1.
        int leftOffset = (yukon.handedness == yukon.Handedness.right ? yukon.tableauSpaces-2 : 1);
        rect.left = yukon.cardMargin + leftOffset * (yukon.cardSpacing + yukon.cardWidth);
        baseLeft = rect.left;

        int moveCards = CardsToMove();
        if ((yukon.gameType == yukon.GameType.Canfield || yukon.gameType == yukon.GameType.Klondike || yukon.gameType == yukon.GameType.DoubleKlondike) && yukon.handedness == yukon.Handedness.left && moveCards == 3)
        {
            // With card width 90, third is 30, and three or more cards push rect.left 60 right;
            // Draw puts the two cards beneath at left - 30 and left - 60, so the fan still starts
            // at baseLeft.
            int third = yukon.cardWidth/3;
            if (cards.size() > 1) rect.left += third;
            if (cards.size() > 2) rect.left += third;
        }
        rect.top = yukon.dp2px(6);
        rect.right = rect.left + yukon.cardWidth;
        rect.bottom = rect.top + yukon.cardHeight;
    }

    private void SetSrcRect()
    {
        // Scaled images take a fixed source size, while unscaled ones use the on-screen card size.
        if (yukon.dynamicallyScaleImages)
        {
            rectSrc.right = 112;
            rectSrc.bottom = 145;
        }
        else
        {
            rectSrc.right = yukon.cardWidth;
            rectSrc.bottom = yukon.cardHeight;
        }
    }

    @Override
    public void Draw (Canvas cvs, boolean forDrag)
    {
        int cardsToDraw = cards.size();
        // The placeholder shows when the pile is empty or its only card is selected and being
        // dragged away.
        if (cardsToDraw == 0 || (cardsToDraw == 1 && selected))
        {
            SetSrcRect();
            rectDest.left = baseLeft;
            rectDest.top = yukon.yOfs + rect.top;
            rectDest.right = rectDest.left + yukon.cardWidth;
            rectDest.bottom = rectDest.top + yukon.cardHeight;
            cvs.drawBitmap(yukon.wasteImage, rectSrc, rectDest, paint);
        }
        if (cardsToDraw > 0)
        {
            int moveCards = CardsToMove();

            if (cardsToDraw > 1)
            {
                if (moveCards == 1)
                {
                    // With one-card draws the card beneath sits exactly under the top card, so it
                    // shows when the top card is dragged.
                    cards.get(cardsToDraw-2).Draw(cvs, rect.left, rect.top);
                }
                else
                {
                    int third = yukon.cardWidth/3;
                    if (cardsToDraw > 2) cards.get(cardsToDraw-3).Draw(cvs, rect.left-third-third, rect.top);
                    cards.get(cardsToDraw-2).Draw(cvs, rect.left-third, rect.top);
                }
            }
            int xofs = rect.left, yofs = rect.top;
            if (selected)
            {
                // A selected top card follows the drag offsets, and its outline is drawn at the
                // same shifted spot.
                xofs += yukon.xDrag;
                yofs += yukon.yDrag;
            }
            cards.get(cardsToDraw-1).Draw(cvs, xofs, yofs);
            if (selected)
            {
                DrawSelected(cvs, xofs, yofs);
           }
        }
    }

    @Override
    public boolean MoveStack(CardBase dest, ArrayList<UndoItem> undoList)
    {
        Card cardBelow = null;

        //  grab the bottom card of the dest stack
        if (dest.cards.size() > 0) cardBelow = dest.cards.get(dest.cards.size()-1);

        int thisCardsToUse = cards.size();

        //  determine if the card can legally 'fall'
        if (thisCardsToUse > 0 && selected && cards.get(thisCardsToUse-1).CanMoveTo(cardBelow))
        {
            //  do it
            if (yukon.animDuration > 0)
            {
                selectedCardIndex = thisCardsToUse-1;
                AnimatedMove(dest);
            }
            else
            {
                dest.cards.add(cards.get(thisCardsToUse-1));
                cards.remove(thisCardsToUse-1);
            }
            // Waste moves always carry one card and never flip anything.
            undoList.add(new UndoItem(this, dest, 1, 1, false));
            Select(false);
            int moveCards = CardsToMove();
            // Repositions the shifted three-card layout now that the pile has one card fewer.
            if (yukon.handedness == yukon.Handedness.left && moveCards == 3) SetLocationAndSize();
            return true;
         }
        return false;
    }

    @Override
    public boolean MoveCardToFoundation(Foundation dest, ArrayList<UndoItem> undoList)
    {
        Card topCard = null;

        //  grab the top card of the foundation stack
        if (dest.cards.size() > 0) topCard = dest.cards.get(dest.cards.size()-1);

        int thisCardsToUse = cards.size();

        //  determine if the card can legally 'rise'
        if (thisCardsToUse > 0 && selected && cards.get(thisCardsToUse-1).CanMoveToFoundation(topCard))
        {
            //  do it
            if (yukon.animDuration > 0)
            {
                selectedCardIndex = thisCardsToUse-1;
                AnimatedMove(dest);
            }
            else
            {
                dest.cards.add(cards.get(thisCardsToUse-1));
                cards.remove(thisCardsToUse-1);
            }
            undoList.add(new UndoItem(this, dest, 1, 1, false));
            Select(false);
            int moveCards = CardsToMove();
            if (yukon.handedness == yukon.Handedness.left && moveCards == 3) SetLocationAndSize();
            return true;
        }
        return false;
    }

    @Override
    public void MoveCards(UndoItem.UndoOp undoOp, CardBase dest, int count, boolean flipCard)
    {
        //  reverse operation:
        //  source is dest, dest is this CardBase

        //  pull count cards back from the top of the source pile
        for (int i = 0; i < count; i++)
        {
            int srcIndex = dest.cards.size()-1;
            if (srcIndex >= 0)
            {
                // Add turns each returning card face up and places it at the pile origin.
                Add(dest.cards.get(srcIndex));
                dest.cards.remove(srcIndex);
            }
        }
    }

}
