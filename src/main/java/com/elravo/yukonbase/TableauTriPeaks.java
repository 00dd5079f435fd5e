/*
 * Lays out TriPeaks columns as diagonal chains in which each card sits half a card left and down
 * from the one before. After every draw rect is moved onto the current top card, so HitTest
 * matches the visible card. The top card is movable only in the last column, or when this column
 * has lost no more cards than the next one; with 4 of 4 cards here and 3 of 3 next, 0 <= 0 allows
 * it, while 3 of 4 against 3 of 3 gives 1 <= 0 and blocks it. Foundation moves extend yukon's
 * streak.
 */
package com.elravo.yukonbase;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

public class TableauTriPeaks extends Tableau
{
    /**
     * Starting card count for each of the ten columns, indexed by position.
     */
    public static final int[] triPeaksCards = {4,3,2,4,3,2,4,3,2,1};

    public TableauTriPeaks (int  pos) { super(pos); }

    @Override
    public void SetLocationAndSize()
    {
        // rect tracks the top card: fewer cards shift it right by half steps, and more cards move
        // it down; a full column of 4 sits 3 half-heights below the first card's row.
        rect.left = yukon.cardMargin + position * (yukon.cardSpacing + yukon.cardWidth) + (triPeaksCards[position] - cards.size()) * ((yukon.cardSpacing + yukon.cardWidth)/2);
        rect.top = yukon.cardHeight/2 + (4 - triPeaksCards[position]) * (yukon.cardHeight/2) + (cards.size()-1) * (yukon.cardHeight/2);
        rect.right = rect.left + yukon.cardWidth;
        rect.bottom = rect.top + yukon.cardHeight;
    }

    @Override
    protected int GetRunDelta() { return 1; }

    @Override
    public boolean HitTest(int x, int y)
    {
        return TopCardMovable() && (rect.contains(x, y));
    }

    @Override
    public boolean TopCardMovable()
    {
        // The next column is looked up in yukon.tableaus, so every column must exist before this
        // is called.
        return (position == yukon.tableauSpaces-1 || (position < yukon.tableauSpaces-1 && (triPeaksCards[position] - cards.size()) <= (triPeaksCards[position+1] - yukon.tableaus[position+1].cards.size())));
    }

    @Override
    public boolean MoveCardToFoundation(Foundation dest, ArrayList<UndoItem> undoList, boolean detectRuns)
    {
        boolean result = super.MoveCardToFoundation(dest, undoList, detectRuns);
        if (result) yukon.AddToStreak();
        return result;
    }

    @Override
    public void Draw (Canvas cvs, boolean dragging)
    {
        int i, x, y;
        int stopDrawing = selectedCardIndex >= 0 ? selectedCardIndex : cards.size();

        // x starts triPeaksCards[position] - 1 half steps right of the column origin and moves
        // left by a half step per card while y moves down.
        for (i = 0, x = yukon.cardMargin + position * (yukon.cardSpacing + yukon.cardWidth) + (triPeaksCards[position]-1) * ((yukon.cardSpacing + yukon.cardWidth)/2), y = yukon.cardHeight/2 + (4 - triPeaksCards[position]) * (yukon.cardHeight/2);
             i < stopDrawing;
             i++, x -= ((yukon.cardSpacing + yukon.cardWidth)/2), y += (yukon.cardHeight/2))
        {
            if (! dragging) cards.get(i).Draw(cvs, x, y);
        }

        if (dragging)
        {
            //  draw the selected card (s)
            if (i < cards.size()) cards.get(i).Draw(cvs, x, y);

            if (selected)
            {
                //  draw circle around selected stack
                if (selectedCardIndex >= 0 && selectedCardIndex < cards.size() && CouldMoveStack(selectedCardIndex))
                {
                    DrawSelected(cvs, x, y);
                }
            }
        }

        // Moves rect onto the new top card after every draw.
        SetLocationAndSize();
    }
}
