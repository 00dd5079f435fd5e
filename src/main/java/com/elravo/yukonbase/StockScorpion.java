/*
 * Hides the card count: the no-argument DrawCardCount that Draw calls is empty.
 */
package com.elravo.yukonbase;

import android.graphics.Canvas;

public class StockScorpion extends Stock {
	public void DrawCardCount(Canvas canvas)
	{
		return;
	}
}
