/*
 * Places the Golf stock at column 4 for right-handed layouts, or column 2 otherwise, one card
 * height plus five vertical offsets down. It reuses the side-of-stock count placement of
 * StockTriPeaks under its own condition.
 */
package com.elravo.yukonbase;

import android.graphics.Canvas;
import android.graphics.Paint;

public class StockGolf extends StockTriPeaks {
	public void SetLocationAndSize() {
		int column = yukon.handedness == yukon.Handedness.right ? 4 : 2;
		rect.left = yukon.cardMargin + column * (yukon.cardWidth + yukon.cardSpacing);
		rect.top = yukon.cardHeight + (5 * yukon.cardVOffset);
		rect.right = rect.left + yukon.cardWidth;
		rect.bottom = rect.top + yukon.cardHeight;
	}
	
	/**
	 * Unlike StockTriPeaks, high visibility does not move the count off the stock here. When the
	 * count is not shown on the stock, it sits to the right of the stock.
	 */
	public void DrawCardCount(Canvas canvas, int count)
	{
		if (yukon.showCardCountOnStock)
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
			cx = rect.right + (rectUnder.width() / 2)
				+ textBuffer + textBuffer - 1;
			cy = MainRelativeLayout.minY + rect.top + rect.height() / 2;

			DrawCardCount(canvas, cx, cy, pen, textBuffer, halfTextSize, count);
		}
	}
}
