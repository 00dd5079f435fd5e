/*
 * Golf tableau column placed 12dp from the top of the screen; each successful foundation move
 * extends yukon's streak and records a run delta of 1 in the undo item.
 */
package com.elravo.yukonbase;

import java.util.ArrayList;

public class TableauGolf extends Tableau
{
    public TableauGolf (int  pos) { super(pos); }

    @Override
    public void SetLocationAndSize()
    {
        rect.left = yukon.cardMargin + position * (yukon.cardSpacing + yukon.cardWidth);
        // Golf columns start at the top of the screen, with no card row above them.
        rect.top = yukon.dp2px(12);
        rect.right = rect.left + yukon.cardWidth;
        rect.bottom = rect.top + yukon.cardHeight;
    }

    @Override
    public boolean MoveCardToFoundation(Foundation dest, ArrayList<UndoItem> undoList, boolean detectRuns)
    {
        boolean result = super.MoveCardToFoundation(dest, undoList, detectRuns);
        if (result) yukon.AddToStreak();
        return result;
    }

    @Override
    protected int GetRunDelta() { return 1; }
}
