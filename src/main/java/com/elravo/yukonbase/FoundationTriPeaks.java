/*
 * Sizes this foundation pile to one card and places it in column 3 for right-handed layout, else
 * column 6, with its top 3.5 card heights down.
 */
package com.elravo.yukonbase;

public class FoundationTriPeaks extends Foundation {
	public FoundationTriPeaks(int n) {
		super(n);
	}

	@Override
	public void SetLocationAndSize() {
		int column = yukon.handedness == yukon.Handedness.right ? 3 : 6;
	    rect.left = yukon.cardMargin + column * (yukon.cardWidth + yukon.cardSpacing);

		rect.top = yukon.cardHeight * 2 + (yukon.cardHeight / 2) * 3;
		rect.right = rect.left + yukon.cardWidth;
		rect.bottom = rect.top + yukon.cardHeight;
	}

}
