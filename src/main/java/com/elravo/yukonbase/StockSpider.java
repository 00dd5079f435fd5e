/*
 * Shows the count in ten-card deals; for example, 50 stock cards show 5.
 */
package com.elravo.yukonbase;

import android.graphics.Canvas;

public class StockSpider extends Stock {
	public void DrawCardCount(Canvas canvas)
	{
		DrawCardCount(canvas, cards.size() / 10);
	}
}
