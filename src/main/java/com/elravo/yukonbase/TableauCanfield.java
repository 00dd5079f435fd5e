/*
 * Places a Canfield tableau column three column widths further right when handedness is not right,
 * using the same top row as the plain tableau.
 */
package com.elravo.yukonbase;

public class TableauCanfield extends Tableau
{
    public TableauCanfield (int  pos) { super(pos); }

    @Override
    public void SetLocationAndSize()
    {
        int leftOffset = yukon.handedness == yukon.Handedness.right ? 0 : 3;
        rect.left = yukon.cardMargin + (leftOffset + position) * (yukon.cardSpacing + yukon.cardWidth);
        rect.top = yukon.cardHeight + yukon.dp2px(12);
        rect.right = rect.left + yukon.cardWidth;
        rect.bottom = rect.top + yukon.cardHeight;
    }

 }
