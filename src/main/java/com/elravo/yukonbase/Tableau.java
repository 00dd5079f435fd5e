/*
 * Holds one tableau column. It lays the column out vertically, lets the player pick a face-up card
 * and the run below it, and moves that run to another pile, a foundation or a cell while adding an
 * UndoItem. Select stores selectedCardIndex, which Draw and the move methods then read, and every
 * successful move clears the selection again. PreCalcOffsets copies spacing values from yukon into
 * static fields that Draw uses, so it has to run before the first draw. Whether a move is legal
 * depends on yukon.gameType, and MoveCards replays recorded moves for undo and redo, fixing
 * face-up flags around the base-class transfer.
 */
package com.elravo.yukonbase;

import android.graphics.Canvas;

import java.util.ArrayList;

public class Tableau extends CardBase
{
    /**
     * Shared by every tableau; PreCalcOffsets fills these from yukon, and Draw reads them.
     */
    public static int cardVOffset, halfVOffset, smallVOffset;
    /**
     * True only when yukon has no fixed vertical spacing and collapsing is enabled; Draw then
     * narrows gaps between face-up cards to halfVOffset.
     */
    public static boolean autoSpacing = false;

    public Tableau (int pos)
    {
        position = pos;
        SetLocationAndSize();
    }

    public static int GetFreeTableauCount()
    {
        int count = 0;
        // Empty columns count as extra room when StackInOrderWithFreeCells checks whether a run
        // fits.
        for (int i = 0; i < yukon.tableauSpaces; i++) { if (yukon.tableaus[i].cards.size() == 0) count++; }
        return count;
    }

    public static int GetCardCount()
    {
        int count = 0;
        for (int i = 0; i < yukon.tableauSpaces; i++) { count += yukon.tableaus[i].cards.size(); }
        return count;
    }

    @Override
    public void Add(Card card)
    {
        // The one-argument Add always turns the card face up, whatever is below it.
        card.faceUp = true;
        cards.add(card);
    }

    public void Add (Card card, boolean forceFaceUp)
    {
        // When forceFaceUp is true the card goes face up. Otherwise it is face up only if the
        // current top card is face up, so a card added to an empty pile is face down.
        card.faceUp = forceFaceUp || (!forceFaceUp && (cards.size() > 0 && cards.get(cards.size()-1).faceUp) );
        cards.add(card);
    }

    @Override
    public void Clear()
    {
        // Resets the selection before the list empties, so the index cannot point past the cleared
        // pile.
        selectedCardIndex = -1;
        super.Clear();
    }

    @Override
    public void SetLocationAndSize()
    {
        // Columns sit one card width plus spacing apart; for example, margin 10, spacing 5, width
        // 80 and position 2 give left = 10 + 2 * 85 = 180. The top is one card height plus 12dp,
        // placing the column below the top row, and right and bottom are inclusive edges, hence
        // the -1.
        rect.left = yukon.cardMargin + position * (yukon.cardSpacing + yukon.cardWidth);
        rect.top = yukon.cardHeight + yukon.dp2px(12);
        rect.right = rect.left + yukon.cardWidth - 1;
        rect.bottom = rect.top + yukon.cardHeight - 1;
    }

    @Override
    public int Select(boolean sel, int moveX, int moveY)
    {
        Select(sel);
        selectedCardIndex = -1;
        if (sel)
        {
            // Scans from the top card down, so where cards overlap the one drawn last, and
            // therefore visible, wins; face-down cards never match, and the result stays -1 on a
            // miss or when sel is false.
            for (int i = cards.size()-1; i >= 0; i--)
            {
                if (cards.get(i).faceUp && cards.get(i).rect.contains(moveX, moveY))
                {
                    selectedCardIndex = i;
                    break;
                }
            }
        }
        return selectedCardIndex;
    }

    public static void PreCalcOffsets()
    {
        autoSpacing = (yukon.cardVSpacing == 0) && yukon.collapseCards;
        cardVOffset = yukon.cardVOffset;
        halfVOffset = yukon.halfVOffset;
        // Face-down step is one sixth of the card height in portrait and one twelfth in landscape;
        // with a card height of 120 that gives 20 or 10.
        if (yukon.workspaceHeight > yukon.workspaceWidth) smallVOffset = yukon.cardHeight/6; else smallVOffset = yukon.cardHeight/12;
    }

    @Override
    public void Draw (Canvas cvs, boolean dragging)
    {
        int offset, cardsToUse = cards.size();
        Card card;
        // Cards before the selection are drawn in place; with no selection, or an index past the
        // end, the whole pile is drawn in place.
        int lastCardIndex, stopDrawing = (selectedCardIndex < 0 || selectedCardIndex > cardsToUse) ? cardsToUse : selectedCardIndex, i, x, y;

        for (i = 0, x = rect.left, y = rect.top; i < stopDrawing; i++, y += offset)
        {
            // The offset chosen for card i is the gap before card i+1; face-down cards use the
            // small step unless threeDown is set.
            offset = ((cards.get(i).faceUp || yukon.threeDown) ? cardVOffset : smallVOffset);
            // With auto spacing, the gap after card i halves when card i-1 is face up and i is not
            // the last card.
            if (autoSpacing && i > 0 && cards.get(i-1).faceUp && i < cardsToUse-1) offset = halfVOffset;
            // Only the last in-place card, or every card while animations run, gets full height;
            // others are drawn to offset plus cornerRadius, capped at the card height, e.g. offset
            // 30 and radius 8 draw 38 pixels.
            if (! dragging) cards.get(i).Draw(cvs, yukon.threeDown, x, y, (i == stopDrawing-1 || yukon.animDuration > 0) ? yukon.cardHeight : Math.min(yukon.cardHeight, offset+yukon.cornerRadius));
        }
        //  draw the selected card(s)
        if (i < cardsToUse)
        {
            // The dragged run continues from where in-place drawing stopped, shifted by the drag
            // deltas yDrag and xDrag.
            offset = cardVOffset;
            x = rect.left + yukon.xDrag;
            y = y + yukon.yDrag;
            lastCardIndex = cardsToUse - 1;
            for (i = stopDrawing; i < cardsToUse; i++, y += offset)
            {
                if (autoSpacing && i > selectedCardIndex && i < lastCardIndex) offset = halfVOffset;
                // Dragged cards are painted only in the dragging pass and in-place cards only in
                // the other pass, so the two Draw calls render the pile in two layers.
                if (dragging) cards.get(i).Draw(cvs, x, y, (i == lastCardIndex || yukon.animDuration > 0) ? yukon.cardHeight : Math.min(yukon.cardHeight, offset+yukon.cornerRadius));
            }
        }

        if (cardsToUse > 0)
        {
            card = cards.get(cardsToUse-1);
            // The pile's hit area follows the top card's rect, growing as the column lengthens; an
            // empty pile keeps one card height.
            rect.bottom = card.rect.bottom;
        }
        else
        {
            rect.bottom = rect.top + yukon.cardHeight;
        }

        if (dragging && selected)
        {
            //  draw circle around selected, movable stack
            if (selectedCardIndex >= 0 && selectedCardIndex < cardsToUse)
            {
                // The yellow outline runs from the selected card's top to the pile bottom, shifted
                // by yOfs, and appears only when the game rules allow moving that run.
                if (CouldMoveStack(selectedCardIndex))
                {
                    rectSelect.left = cards.get(selectedCardIndex).rect.left + 1;
                    rectSelect.top = yukon.yOfs + cards.get(selectedCardIndex).rect.top + 1;
                    rectSelect.right = cards.get(selectedCardIndex).rect.left + yukon.cardWidth - 1;
                    rectSelect.bottom = yukon.yOfs + rect.bottom - 1;
                    cvs.drawRoundRect(rectSelect, (float) yukon.cardWidth/18 - 1, (float) yukon.cardWidth/18 - 1, yukon.yellowPen);
                }
            }
        }
    }

    /**
     * Games other than FreeCell, Golf, Spider and FortyThieves allow any selected card.
     * FortyThieves, FreeCell and Golf allow the top card, FortyThieves and FreeCell also allow an
     * ordered run that fits the free space, and Spider needs a same-suit ordered run.
     */
    protected boolean CouldMoveStack (int index)
    {
        return ((yukon.gameType != yukon.GameType.FreeCell && yukon.gameType != yukon.GameType.Golf && yukon.gameType != yukon.GameType.Spider && yukon.gameType != yukon.GameType.FortyThieves) && index >= 0) ||
                ((yukon.gameType == yukon.GameType.FortyThieves || yukon.gameType == yukon.GameType.FreeCell || yukon.gameType == yukon.GameType.Golf) && index == cards.size()-1) ||
                ((yukon.gameType == yukon.GameType.FortyThieves || yukon.gameType == yukon.GameType.FreeCell) && StackInOrderWithFreeCells(false, index)) ||
                (yukon.gameType == yukon.GameType.Spider && SpiderStackInOrder(index));
    }

    @Override
    public boolean MoveStack(CardBase dest, ArrayList<UndoItem> undoList)
    {
        // cardBelow stays null when the destination is empty, and CanMoveTo receives that null to
        // decide whether an empty pile accepts the card.
        Card cardBelow = null, stackCard = null;

        //  grab the bottom card of the dest stack
        if (dest.cards.size() > 0) cardBelow = dest.cards.get(dest.cards.size()-1);
        int thisCardsToUse = cards.size();
        if (selectedCardIndex >= 0 && selectedCardIndex < thisCardsToUse) stackCard = cards.get(selectedCardIndex);

        //  determine if the card can legally 'fall'
        if (stackCard != null && stackCard.CanMoveTo(cardBelow) &&
                ((yukon.gameType != yukon.GameType.FreeCell && yukon.gameType != yukon.GameType.FortyThieves && yukon.gameType != yukon.GameType.Spider) ||
                 ((yukon.gameType == yukon.GameType.FreeCell || yukon.gameType == yukon.GameType.FortyThieves) && selectedCardIndex == cards.size()-1) ||
                 ((yukon.gameType == yukon.GameType.FreeCell || yukon.gameType == yukon.GameType.FortyThieves) && StackInOrderWithFreeCells(cardBelow == null, selectedCardIndex)) ||
                 (yukon.gameType == yukon.GameType.Spider && SpiderStackInOrder(selectedCardIndex))))
        {
            //  do it
            if (yukon.animDuration > 0)
            {
                AnimatedMove(dest);
            }
            else
            {
                // Removing at the same index each time shifts the next card into it, so size minus
                // index passes move the run in order; size 7 and index 4 move cards 4, 5 and 6.
                for (int i = selectedCardIndex; i < thisCardsToUse; i++)
                {
                    dest.cards.add(cards.get(selectedCardIndex));
                    cards.remove(selectedCardIndex);
                }
            }
            // FlipTopCard runs after the run has left, so it sees the newly exposed card; its
            // result tells undo whether to turn that card back.
            undoList.add(new UndoItem(this, dest, thisCardsToUse - selectedCardIndex, 1, FlipTopCard()));
            Select(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean StackInOrderWithFreeCells(boolean moveToEmpty, int selectedIndex)
    {
        // Capacity is (free cells + 1) times 2 to the power of the empty columns, with one column
        // fewer when the target itself is empty. Two free cells and two empty columns allow 3 * 4
        // = 12 cards, or 3 * 2 = 6 onto an empty column.
        int runLength = cards.size() - selectedIndex;
        int freeCells = Cell.GetFreeCellCount();
        int freeTableaus = GetFreeTableauCount();
        boolean canFall = true;

        //  Can fit stack?
        if ( selectedIndex >= 0 && ((runLength <= (freeCells + 1) * (1 << (freeTableaus > 0 && moveToEmpty ? freeTableaus-1 : freeTableaus))) ||
                (yukon.gameType == yukon.GameType.FreeCell && yukon.relaxedFreeCell) ||
                (yukon.gameType == yukon.GameType.FortyThieves && (yukon.fortyThievesVariant == yukon.FortyThievesVariant.Relaxed || yukon.fortyThievesVariant == yukon.FortyThievesVariant.RelaxedStreets))) )
        {
            //  A. Enough space in other cells or tableaus to move the stack, or
            //  B. FreeCell variant w/o restrictions; any cards can move to any card

            for (int i = cards.size()-1; i > selectedIndex && canFall; i--)
            {
                canFall = cards.get(i).CanMoveTo(cards.get(i-1));
            }
        }
        else
        {
            canFall = false;
        }
        return canFall;
    }

    @Override
    public boolean SpiderStackInOrder(int index)
    {
        // A negative index fails, and an index at the top card leaves the loop unrun, so a single
        // card counts as in order.
        boolean canFall = (index >= 0);

        if (canFall)
        {
            canFall = true;
            for (int i = cards.size() - 1; i > index && canFall; i--)
            {
                // Spider runs also need every adjacent pair to share a suit.
                canFall = (cards.get(i).suit == cards.get(i-1).suit) && cards.get(i).CanMoveTo(cards.get(i-1));
            }
        }
        return canFall;
    }

    @Override
    public boolean MoveCardToFoundation(Foundation dest, ArrayList<UndoItem> undoList) { return MoveCardToFoundation(dest, undoList, false); }

    public boolean MoveCardToFoundation(Foundation dest, ArrayList<UndoItem> undoList, boolean detectRuns)
    {
        Card topCard = null;

        //  grab the top card of the foundation stack
        if (dest.cards.size() > 0) topCard = dest.cards.get(dest.cards.size()-1);
        int thisCardsToUse = cards.size();

        //  determine if the card can legally 'rise'
        if ( thisCardsToUse > 0 && selectedCardIndex == thisCardsToUse-1 && cards.get(selectedCardIndex).CanMoveToFoundation(topCard, detectRuns) )
        {
            //  do it
            if (yukon.animDuration > 0)
            {
                AnimatedMove(dest);
            }
            else
            {
                for (int i = selectedCardIndex; i < thisCardsToUse; i++)
                {
                    dest.cards.add(cards.get(selectedCardIndex));
                    cards.remove(selectedCardIndex);
                }
            }
            // GetRunDelta is stored as the undo item's streakDelta.
            undoList.add(new UndoItem(this, dest, thisCardsToUse - selectedCardIndex, 1, FlipTopCard(), GetRunDelta()));
            Select(false);
            return true;
        }
        return false;
    }

    /**
     * The base tableau adds nothing to the run streak; the Golf and TriPeaks subclasses return 1.
     */
    protected int GetRunDelta() { return 0; }

    @Override
    public boolean MoveCardToCell(Cell cell, ArrayList<UndoItem> undoList)
    {
        // A cell takes only one card, and only the selected top card, when it is empty.
        if (cell.cards.size() == 0 && selectedCardIndex >= 0 && selectedCardIndex == cards.size()-1)
        {
            if (yukon.animDuration > 0)
            {
                AnimatedMove(cell);
            }
            else
            {
                cell.cards.add(cards.get(selectedCardIndex));
                cards.remove(selectedCardIndex);
            }
            undoList.add(new UndoItem(this, cell, 1, 1, FlipTopCard()));
            Select(false);
            return true;
        }
        return false;
    }

    @Override
    public void MoveCards(UndoItem.UndoOp undoOp, CardBase dest, int count, boolean flipCard)
    {
        //  reverse operation:
        //  source is dest, dest is this CardBase
        if (undoOp == UndoItem.UndoOp.Undo)
        {
            //  if undoing a move that turned over this pile's top card, turn it back
            if (flipCard && cards.size() > 0) cards.get(cards.size()-1).faceUp = !cards.get(cards.size()-1).faceUp;
        }

        //  if redoing and moving a stock card, turn it face up
        if (undoOp == UndoItem.UndoOp.Redo && dest instanceof Stock)
        {
            if (dest.cards.size() > 0) dest.cards.get(dest.cards.size()-1).faceUp = true;
        }

        // The base class does the actual card transfer between the face-up adjustments before and
        // after it.
        super.MoveCards(undoOp, dest, count, flipCard);

        //  if redoing and moving to Tableau or Cell, flip card at bottom
        if (undoOp == UndoItem.UndoOp.Redo && (dest instanceof Tableau || dest instanceof Cell) && flipCard && dest.cards.size() > 0)
        {
            dest.cards.get(dest.cards.size()-1).faceUp = !dest.cards.get(dest.cards.size()-1).faceUp;
        }
        // Clears the selection so a stale index does not survive the replayed move.
        Select(false);
    }
 
}
