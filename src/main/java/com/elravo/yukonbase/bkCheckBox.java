/*
 * Checkbox that draws its own tick over the standard drawing when checked, by filling a six-point
 * polygon. The tick's colour depends on the enabled state, the view's Integer tag and yukon's
 * flags. The constructor creates the paints and the dp-converted points, then adds left padding,
 * and onDraw reuses both on every redraw.
 */
package com.elravo.yukonbase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class bkCheckBox extends CheckBox
{
    /**
     * The path and paints are static, so all instances share them; each paint is built only the
     * first time it is null.
     */
    private final static Path path = new Path();
    private static Paint black;
    private static Paint gray;
    private static Paint blue;
    private static Paint white;

    /**
     * Pixel values are computed per instance in CreateBrushes. They stay 0 in edit mode, where
     * onDraw also returns before using them.
     */
    private int markHeight, x1, x2, x3, x4, x5, x6, y1, y2, y3, y4, y5, y6;

    public bkCheckBox(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        CreateBrushes();
        SetCheckPadding();

        // Tag 1 is the default; only a tag of 3 selects the blue or white tick in onDraw.
        setTag(1);
    }

    private void CreateBrushes()
    {
        if (isInEditMode())
            return;

        if (black == null)
        {
            black = new Paint(Paint.ANTI_ALIAS_FLAG);
            black.setColor(0xFF000000);
            black.setStyle(Paint.Style.FILL);
        }

        if (gray == null)
        {
            gray = new Paint(Paint.ANTI_ALIAS_FLAG);
            gray.setColor(0xFF808080);
            gray.setStyle(Paint.Style.FILL);
        }

        if (white == null)
        {
            white = new Paint(Paint.ANTI_ALIAS_FLAG);
            white.setColor(0xFFFFFFFF);
            white.setStyle(Paint.Style.FILL);
        }

        if (blue == null)
        {
            blue = new Paint(Paint.ANTI_ALIAS_FLAG);
            blue.setColor(0xFF0099CC);
            blue.setStyle(Paint.Style.FILL);
        }


        // The 22dp mark height is used for vertical centring. The points are dp values
        // converted once.
        markHeight = yukon.dp2px(22);

        x1 = yukon.dp2px(5);
        y1 = yukon.dp2px(10);
        x2 = yukon.dp2px(8);
        y2 = yukon.dp2px(13);
        x3 = yukon.dp2px(17);
        y3 = yukon.dp2px(4);
        x4 = yukon.dp2px(19);
        y4 = yukon.dp2px(6);
        x5 = yukon.dp2px(8);
        y5 = yukon.dp2px(17);
        x6 = yukon.dp2px(3);
        y6 = yukon.dp2px(12);
    }

    /**
     * Adds 6dp to whatever left padding the layout already set.
     */
    private void SetCheckPadding()
    {
        // extra left padding on Honeycomb and later
        if (yukon.isHoneycomb)
            setPadding(getPaddingLeft() + yukon.dp2px(6), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (isInEditMode())
            return;

        if (isChecked())
        {
            // Integer centring: a height of 48 with markHeight of 33 gives top = 7.
            int top = (getHeight() - markHeight) / 2;
            // A disabled box always draws gray. An enabled box with tag 3 and high visibility off
            // draws blue on Honeycomb, or white before it. Every other case draws black.
            Paint paint = !isEnabled() ? gray
                    : ((Integer)getTag() == 3 && !yukon.highVisibility) ? (yukon.isHoneycomb ? blue : white)
                    : black;

            // The dp points run (5,10), (8,13), (17,4), (19,6), (8,17), (3,12), forming a tick,
            // and each is shifted down by top.
            path.reset();
            path.moveTo(x1, y1 + top);
            path.lineTo(x2, y2 + top);
            path.lineTo(x3, y3 + top);
            path.lineTo(x4, y4 + top);
            path.lineTo(x5, y5 + top);
            path.lineTo(x6, y6 + top);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
