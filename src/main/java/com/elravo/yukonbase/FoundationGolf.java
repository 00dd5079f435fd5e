/*
 * Places the Golf foundation in column 2 for right-handed play or column 4 for left-handed play,
 * one card height plus five vertical card offsets down.
 */
package com.elravo.yukonbase;

import com.elravo.yukonbase.yukon.Handedness;

public class FoundationGolf extends Foundation
{
    public void SetLocationAndSize()
    {
    	int offset;
        if (yukon.handedness == Handedness.right) offset = 2;
        else offset = 4;
        rect.left = yukon.cardMargin + offset * (yukon.cardWidth + yukon.cardSpacing);
        rect.top = yukon.cardHeight + 5 * yukon.cardVOffset;
        rect.right = rect.left + yukon.cardWidth;
        rect.bottom = rect.top + yukon.cardHeight;
    }

	public FoundationGolf(int index)
	{
		super(index);
	}
}
