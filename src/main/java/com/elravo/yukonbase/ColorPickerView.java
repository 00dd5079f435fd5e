/*
 * Runs a color chooser built from an inflated layout: a vertical hue bar, a saturation/brightness
 * box and swatches, with the chosen color also tinting a tiled background texture. The constructor
 * builds the hue bar table, and UpdateMainColors fills the white-to-hue row for the current hue.
 * Touches set either the hue or a point in the box, and UpdateCurrentColor turns that point into
 * mCurrentColor and invalidates. Each frame, onDraw tints the child views, then dispatchDraw clips
 * to a rounded inset and draws the markers over the children. The colors and tables are static, so
 * every instance shares and overwrites them.
 */
package com.elravo.yukonbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ColorPickerView extends FrameLayout 
{
    /**
     * These are static, so the last picker constructed sets them for all instances; touches update
     * mCurrentColor and the swatches show it.
     */
    public static int mInitialColor;
    public static int mDefaultColor;
    public static int mCurrentColor;

    /**
     * Hue bar lookup running from red at index 0 through magenta, blue, cyan, green and yellow
     * back toward red, so a higher index means a lower hue.
     */
    public static int[] mHueBarColors = new int[258];
    public static int[] topColors = new int[256];

    private float mCurrentHue = 0;
    /**
     * -1 marks the box marker as not yet placed; DrawMarkers then derives it from mCurrentColor
     * once the box has a size.
     */
    private int mCurrentX = -1;
    private int mCurrentY = -1;

    private Paint mPaint;

    private enum CurrentMotionEvent { NONE, HUEBOX, COLORBOX }
    private CurrentMotionEvent curEvent = CurrentMotionEvent.NONE;

    private static final Path clipPath = new Path();
    private static final RectF clipRect = new RectF();
    private BitmapDrawable bg;

    public ColorPickerView(Context context, int initialColor, int defaultColor)
    {
        super(context);

        InflateView();

        mInitialColor = initialColor;
        mDefaultColor = defaultColor;
        mCurrentColor = initialColor;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = true;
        opts.inDither = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decodes the texture as if at density 170 and scales it to yukon.dpi, so tiles keep their
        // on-screen size across screens.
        opts.inDensity = 170;
        opts.inTargetDensity = yukon.dpi;

        bg = new BitmapDrawable(context.getResources(), yukon.DecodeBitmapResource(yukon._backgrounds[yukon._currentBackground], opts));
        bg.setGravity(Gravity.LEFT | Gravity.TOP);
        bg.setTileModeX(Shader.TileMode.REPEAT);
        bg.setTileModeY(Shader.TileMode.REPEAT);
        
		final float[] hsv = new float[3];
		Color.colorToHSV(mInitialColor, hsv);
		mCurrentHue = hsv[0];

		// Six ramps, each stepping one channel by 256/42 per entry, run red to magenta, magenta to
		// blue, blue to cyan, cyan to green, green to yellow and yellow to red.
		int index = 0; 
		for(float i = 0; i < 256; i += 256f / 42) mHueBarColors[index++] = Color.rgb(255, 0, (int) i);
		for(float i = 0; i < 256; i += 256f / 42) mHueBarColors[index++] = Color.rgb(255 - (int) i, 0, 255);
		for(float i = 0; i < 256; i += 256f / 42) mHueBarColors[index++] = Color.rgb(0, (int) i, 255);
		for(float i = 0; i < 256; i += 256f / 42) mHueBarColors[index++] = Color.rgb(0, 255, 255 - (int) i);
		for(float i = 0; i < 256; i += 256f / 42) mHueBarColors[index++] = Color.rgb((int) i, 255, 0);
		for(float i = 0; i < 256; i += 256f / 42) mHueBarColors[index++] = Color.rgb(255, 255 - (int) i, 0);
        
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        
        UpdateMainColors();
    }
    

    ColorPickerView(Context context, AttributeSet attrs)  
    {
        super(context, attrs);
        InflateView();
    }

    private void InflateView()
    {
    	// Disable hardware rendering on Honeycomb (API 11) through Ice Cream Sandwich (API 15)
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 15)
            yukon.HoneycombHelper.SetSoftwareRendering(this);

        LayoutInflater.from(getContext()).inflate(R.layout.colorpicker, this, true);
        setWillNotDraw(false);
    }
    
	private int GetCurrentMainColor() 
	{
		// Maps hue onto the reversed bar: hue 0 gives 257, hue 180 gives 257 - 129 = 128, and hue
		// 360 gives -1, clamped to 0.
		int index = (int) (257 - mCurrentHue * 258 / 360);
		if (index < 0) index = 0; else if (index > 257) index = 257;
		return mHueBarColors[index];
	}

	private void UpdateMainColors() 
	{
		int mainColor = GetCurrentMainColor();
		int red = Color.red(mainColor);
		int green = Color.green(mainColor);
		int blue = Color.blue(mainColor);
		// Linear blend from white at x = 0 to the main color at 255: with main blue (0,0,255), x =
		// 128 gives red and green 255 - 255*128/255 = 127, blue 255.
		for (int x = 0; x < 256; x++) 
		{
			int r = 255 - (255 - red) * x / 255;
			int g = 255 - (255 - green) * x / 255;
			int b = 255 - (255 - blue) * x / 255;
			topColors[x] = Color.rgb(r, g, b);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		ImageView iv = findViewById(R.id.bgTextureSample);
		// SCREEN mode lightens the texture toward the current color, so the sample shows that
		// color over the texture.
		bg.setColorFilter(ColorPickerView.mCurrentColor, PorterDuff.Mode.SCREEN);
        iv.setBackgroundDrawable(bg);
        
        ViewGroup.LayoutParams params = iv.getLayoutParams();
		params.width = getWidth();
		params.height = getHeight();
		iv.setLayoutParams(params);
		iv.requestLayout();
        
	    TextView tv = findViewById(R.id.initialColor);
		tv.getBackground().setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);
		tv.invalidate();

	    Button b = findViewById(R.id.btnPositive);
		// mPaint still holds the contrast color DrawMarkers last chose for mCurrentColor, so this
		// button's text follows the current color.
		b.setTextColor(mPaint.getColor());
		b.invalidate();
		
        // A channel sum below yukon.darkInversionPoint counts as dark and gets white, otherwise
        // black; here it is judged on the default color for the neutral button.
        if (Color.red(mDefaultColor) + Color.green(mDefaultColor) + Color.blue(mDefaultColor) < yukon.darkInversionPoint)
            mPaint.setColor(Color.WHITE);
        else
            mPaint.setColor(Color.BLACK);
		findViewById(R.id.defaultColor).getBackground().setColorFilter(mDefaultColor, PorterDuff.Mode.SRC_ATOP);
		tv.invalidate();

	    b = findViewById(R.id.btnNeutral);
		b.setTextColor(mPaint.getColor());
		b.invalidate();
	}

	private void DrawMarkers(Canvas canvas) 
	{
		View box = findViewById(R.id.colorBox); 
		float cboxL = box.getLeft();
		float cboxT = box.getTop();
        float cboxW = box.getWidth();
        float cboxH = box.getHeight();
		box.invalidate();

		box = findViewById(R.id.hueBox);
		float hueboxL = box.getLeft();
		float hueboxT = box.getTop();
		float hueboxW = box.getWidth();
        float hueboxH = box.getHeight();
		box.invalidate();

        if (Color.red(mCurrentColor) + Color.green(mCurrentColor) + Color.blue(mCurrentColor) < yukon.darkInversionPoint)
            mPaint.setColor(Color.WHITE);
        else
            mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        
        mPaint.setStrokeWidth(yukon.dp2px(2));
		float wd = yukon.dp2px(5.5f);
		
		// Same hue-to-index mapping as GetCurrentMainColor, scaled by hueboxH/256 into a y
		// position: hue 180 gives index 128, about half the bar's height.
		int cross = (int) (257 - mCurrentHue * 258 / 360);
		float y = hueboxT + cross * (hueboxH / 256); 
		canvas.drawCircle(hueboxL, y, wd, mPaint);
		canvas.drawLine(hueboxL + wd - 1, y, hueboxL + hueboxW - wd + 1, y, mPaint);
		canvas.drawCircle(hueboxL + hueboxW, y, wd, mPaint);

		// On the first draw, saturation sets x across the box and value sets y from the top, so
		// full value sits on the top edge.
		if (mCurrentX == -1 || mCurrentY == -1) 
		{
			final float[] hsv = new float[3];
			Color.colorToHSV(mCurrentColor, hsv);
			mCurrentX = (int) (cboxL + hsv[1] * cboxW);
			mCurrentY = (int) (cboxT + (1 - hsv[2]) * cboxH);
		}
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(mCurrentX, mCurrentY, wd, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		View box = findViewById(R.id.hueBox);
		float hueboxL = box.getLeft();
		float hueboxT = box.getTop();
		float hueboxH = box.getHeight();

		box = findViewById(R.id.colorBox);
		float cboxL = box.getLeft();
        float cboxT = box.getTop();
        float cboxW = box.getWidth();
        float cboxH = box.getHeight();

		// A press at or right of the hue bar's left edge starts a hue drag and any other press
		// starts a box drag; moves keep editing whichever one was started.
		if ((action == MotionEvent.ACTION_DOWN && x >= hueboxL) || 
			(curEvent == CurrentMotionEvent.HUEBOX && action == MotionEvent.ACTION_MOVE)) 
		{
			curEvent = CurrentMotionEvent.HUEBOX;
			if (y < hueboxT) y = hueboxT;
			else if (y >= hueboxT + hueboxH) y = hueboxT + hueboxH - 1;
			// The top of the bar gives 360 and the bottom nears 0: with hueboxH 300 and y 75 below
			// the top, hue = 360*225/300 = 270.
			mCurrentHue = 360 * (hueboxH - (y - hueboxT)) / hueboxH;
			UpdateMainColors();
			UpdateCurrentColor(cboxL, cboxT, cboxW, cboxH);
		}
		else if (action == MotionEvent.ACTION_DOWN || 
			(curEvent == CurrentMotionEvent.COLORBOX && action == MotionEvent.ACTION_MOVE)) 
		{
			curEvent = CurrentMotionEvent.COLORBOX;
			if (x < cboxL) x = cboxL;
			else if (x >= cboxL + cboxW) x = cboxL + cboxW - 1;
			if (y < cboxT) y = cboxT;
			else if (y >= cboxT + cboxH) y = cboxT + cboxH - 1;
			mCurrentX = (int) x;
			mCurrentY = (int) y;
			UpdateCurrentColor(cboxL, cboxT, cboxW, cboxH);
		}
		else if (action == MotionEvent.ACTION_UP)
			curEvent = CurrentMotionEvent.NONE;
		return true;
	}
	
	private void UpdateCurrentColor(float boxL, float boxT, float boxW, float boxH) 
	{
		// Scales the marker into a 256-step grid and clamps it, since a position at the box's full
		// width or height would give 256.
		int x = (int) ((mCurrentX - boxL) / boxW * 256);
		int y = (int) ((mCurrentY - boxT) / boxH * 256);
		if (x < 0) x = 0; else if (x > 255) x = 255;
		if (y < 0) y = 0; else if (y > 255) y = 255;
		int imageColor = GetCurrentMainColor();
		if (y == 0) 
		{
			int r = 255 - (255 - Color.red(imageColor)) * x / 255;
			int g = 255 - (255 - Color.green(imageColor)) * x / 255;
			int b = 255 - (255 - Color.blue(imageColor)) * x / 255;
			mCurrentColor = Color.rgb(r, g, b);
		}
		else 
		{
			// Below the top row the color darkens linearly: topColors[x] = (200,100,50) with y =
			// 51 gives 200*204/255 = 160, then 80 and 40; y = 255 gives black.
			int r = Color.red(topColors[x]) * (255 - y) / 255;
			int g = Color.green(topColors[x]) * (255 - y) / 255;
			int b = Color.blue(topColors[x]) * (255 - y) / 255;
			mCurrentColor = Color.rgb(r, g, b);
		}
        invalidate();
	}
	
    @Override
    protected void dispatchDraw(Canvas canvas) 
    {
        canvas.save();
        
		clipRect.set(yukon.themeBorderSize, getScrollY() + yukon.themeBorderSize, 
				getWidth() - yukon.themeBorderSize, getScrollY() + getHeight() - yukon.themeBorderSize);
		clipPath.reset();
        clipPath.addRoundRect(clipRect, yukon.themeCornerRadius - yukon.dp2px(1), yukon.themeCornerRadius - yukon.dp2px(1), Path.Direction.CW);
        canvas.clipPath(clipPath);

        super.dispatchDraw(canvas);
        // Markers are drawn after the children so they sit above the boxes, inside the same
        // rounded clip.
        DrawMarkers(canvas);

        canvas.restore();
    }

}
