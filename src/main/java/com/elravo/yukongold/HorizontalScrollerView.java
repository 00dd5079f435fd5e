/*
 * Horizontal scroller that hides its own scrollbar, fading edge and overscroll effect, and instead
 * shows or hides two sibling indicator views. After every scroll it checks whether the content
 * sits at its left or right end and updates those indicators to match.
 */
package com.elravo.yukongold;

import com.elravo.yukonbase.*;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class HorizontalScrollerView extends HorizontalScrollView {

    public HorizontalScrollerView(Context context) {
        super(context);
        DisableScrollBars();
    }

    public HorizontalScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisableScrollBars();
    }

    /**
     * Both constructors call this, so either creation path hides the bar, the fading edge and,
     * from Gingerbread up, the overscroll effect.
     */
    private void DisableScrollBars() {
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            yukon.HoneycombHelper.SetOverScrollMode(this, View.OVER_SCROLL_NEVER);
    }

    /**
     * The indicators are refreshed after a direct scrollTo as well as in onScrollChanged.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        SetScrollIndicators(x, y);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        SetScrollIndicators(x, y);
    }

    /**
     * The end counts as reached when the last child's right edge is within 2 px of the visible
     * right edge. For example, right 1000, width 400 and x 598 give 2, so the end indicator hides.
     * With no children the end indicator is always hidden.
     */
    protected void SetScrollIndicators(int x, int y) {
        boolean atFirstPos = x <= 0;
        boolean atLastPos = true;

        int count = getChildCount();
        if (count > 0) {
            View view = getChildAt(count - 1);
            if (view != null)
                atLastPos = view.getRight() - (getWidth() + x) <= 2;
        }

        // The indicators are siblings found through the parent by id, and any that are absent are
        // skipped.
        View parent = (View)getParent();
        if (parent != null) {
            View scrollerStart = parent.findViewById(R.id.scrollerStart);
            if (scrollerStart != null)
                scrollerStart.setVisibility(atFirstPos ? View.INVISIBLE : View.VISIBLE);
            View scrollerEnd = parent.findViewById(R.id.scrollerEnd);
            if (scrollerEnd != null)
                scrollerEnd.setVisibility(atLastPos ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
