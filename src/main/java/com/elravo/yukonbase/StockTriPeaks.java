/*
 * Places the Tri-Peaks stock at column 6 for right-handed layouts, or column 3 otherwise, with its
 * top at 2*h + 3*(h/2); a card height h of 100 gives 350. The count is drawn beside the stock
 * unless it is set to appear on the stock without high visibility.
 */
package com.elravo.yukonbase;

import android.graphics.Canvas;
import android.graphics.Paint;

public class StockTriPeaks extends Stock {
	public void SetLocationAndSize() {
		int column = yukon.handedness == yukon.Handedness.right ? 6 : 3;
		rect.left = yukon.cardMargin + column * (yukon.cardWidth + yukon.cardSpacing);
		rect.top = (yukon.cardHeight * 2) + (yukon.cardHeight / 2) * 3;
		rect.right = rect.left + yukon.cardWidth;
		rect.bottom = rect.top + yukon.cardHeight;
	}
	
	public void DrawCardCount(Canvas canvas, int count)
	{
		if (yukon.showCardCountOnStock && !yukon.highVisibility)
			super.DrawCardCount(canvas, count);
		else {
			// the count is drawn to the right of the stock
			int textBuffer, halfTextSize, cx, cy;
			Paint pen = (yukon.dialogTheme == 3) ? yukon.whitePen : yukon.blackPen;
			textBuffer = Math.round(pen.getTextSize() / 2.5f);
			halfTextSize = Math.round(pen.getTextSize() / 2);
			pen.getTextBounds("00", 0, 2, rectUnder);
			stockBuilder.setLength(0);
			stockBuilder.append(count);
			countText = stockBuilder.toString();
			// Subtracting half the "00" width and the padding from cx gives rect.right +
			// textBuffer - 1, so the background box begins just right of the stock. cy centres the
			// box on the stock using MainRelativeLayout.minY instead of yukon.yOfs.
			cx = rect.right + (rectUnder.width() / 2)
				+ textBuffer + textBuffer - 1;
			cy = MainRelativeLayout.minY + rect.top + rect.height() / 2;

			DrawCardCount(canvas, cx, cy, pen, textBuffer, halfTextSize, count);
		}
	}
}
