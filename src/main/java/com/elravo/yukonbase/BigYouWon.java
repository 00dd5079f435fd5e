/*
 * A text view that, when yukon.playAnimations is set at construction, loads five confetti bitmaps
 * and draws the current one stretched over the whole view while yukon.newHighScore and
 * playAnimations are both set. Each onDraw posts animationRun with a delay, and run advances the
 * frame and calls invalidate, which leads to the next onDraw, so the frames keep cycling while the
 * flags stay set. The measured height follows the width.
 */
package com.elravo.yukonbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class BigYouWon extends TextView
{
    private Paint paint;

    private int currentFrame;
    /**
     * Filled only when playAnimations is set; otherwise these entries, paint and both rects stay
     * null, and onDraw checks playAnimations before using them.
     */
    final private Bitmap[] frames = new Bitmap[5];
    private int frameDelay = 120;
    private Rect rectSrc;
    private Rect rectDst;

    final private Handler handler = new Handler();
    final private Runnable animationRun = new Runnable()
    {
        @Override
        public void run()
        {
            currentFrame++;
            // Wraps to the first frame, so frame 4 is followed by frame 0.
            if (currentFrame >= frames.length)
                currentFrame = 0;

            invalidate();
        }
    };

    // constructor
    public BigYouWon(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setWillNotDraw(false);

        if (yukon.playAnimations)
        {
            paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(true);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = true;
            opts.inScaled = false;

            final int[] frameIds = {R.drawable.confetti1,
                                    R.drawable.confetti2,
                                    R.drawable.confetti3,
                                    R.drawable.confetti4,
                                    R.drawable.confetti5};
            frameDelay = 120;
            for (int i = 0; i < frames.length; i++)
                frames[i] = yukon.DecodeBitmapResource(frameIds[i], opts);

            currentFrame = 0;

            // The source size comes from the first frame and is reused for every frame.
            rectSrc = new Rect(0, 0, frames[0].getWidth(), frames[0].getHeight());
            rectDst = new Rect(0, 0, 0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // our width is same-size as the screen width we've been given
        int measuredWidth = width;

        // our height is some factor
        int measuredHeight = (int)(width * 0.46666667F);

        // EXACTLY makes super use these sizes whatever the text or the parent's specs ask for.
        int newWidthSpec  = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        int newHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);

        super.onMeasure(newWidthSpec, newHeightSpec);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (isInEditMode())
            return;

        if (yukon.newHighScore && yukon.playAnimations)
        {
            if (currentFrame >= 0)
            {
                rectDst.set(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(frames[currentFrame], rectSrc, rectDst, paint);
            }

            // schedule the next frame
            int frameTime = (currentFrame == 0) ? frameDelay : 120;

            handler.postDelayed(animationRun, frameTime);
        }
    }
}
