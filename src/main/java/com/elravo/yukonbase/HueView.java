/*
 * Draws a vertical hue bar. It paints one full-width line per entry for indices 0 to 255 of
 * ColorPickerView.mHueBarColors, spread over the view's height. It then overpaints the bottom rows
 * in black.
 */
package com.elravo.yukonbase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HueView extends ImageView {

	private final Paint colorPaint;

	// constructors are based on View ...
	public HueView(Context context, AttributeSet attrs) {
		super(context, attrs);

		/**
		 * Necessary in order to get onDraw() called
		 */
		setWillNotDraw(false);

		colorPaint = new Paint();
		colorPaint.setStrokeCap(Paint.Cap.BUTT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		// The height is screenHeight / 3.3333, at least dpi and at most what the parent offers.
		// With screenHeight 1000, dpi 240 and a parent of 500, it comes to 300.
		int height = (int) Math.min(Math.max(yukon.screenHeight / 3.3333f, yukon.dpi), parentHeight);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rounding the rows per entry and adding one makes neighbouring lines overlap without
		// gaps. A height of 512 gives a scale of 2 and a stroke of 3.
		float scaleby = (float) getHeight() / 256;
		colorPaint.setStrokeWidth((Math.round(scaleby)) + 1);

		final int width = getWidth();
		int n;
		float y;
		for (n = 0; n < 256; n++) {
			colorPaint.setColor(ColorPickerView.mHueBarColors[n]);
			y = Math.round(n * scaleby);
			canvas.drawLine(0, y, width, y, colorPaint);
		}

		colorPaint.setColor(Color.rgb(0, 0, 0));
		// Indices 252 to 256 reach down to the bottom edge, since 256 times the scale equals the
		// height.
		for (n = 252; n <= 256; n++) {
			y = Math.round(n * scaleby);
			canvas.drawLine(0, y, width, y, colorPaint);
		}

	}

}
