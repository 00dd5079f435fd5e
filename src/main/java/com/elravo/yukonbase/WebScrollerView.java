/*
 * Extends WebView to hide its scroll bars, fading edges and over-scroll effect, and to show or
 * hide two sibling indicator views, scrollerStart and scrollerEnd, as the content scrolls. Both
 * constructors call DisableScrollBars, and both scrollTo and onScrollChanged pass the new position
 * to SetScrollIndicators.
 */
package com.elravo.yukonbase;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class WebScrollerView extends WebView
{
    public WebScrollerView(Context context)
    {
        super(context);
        DisableScrollBars();
    }

    public WebScrollerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        DisableScrollBars();
    }

    private void DisableScrollBars()
    {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);

        // Over-scroll mode is set only on API level 9 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
            yukon.HoneycombHelper.SetOverScrollMode(this, android.view.View.OVER_SCROLL_NEVER);
    }

    @Override
    public void scrollTo(int scrollX, int scrollY)
    {
        super.scrollTo(scrollX, scrollY);
        SetScrollIndicators(scrollX, scrollY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        SetScrollIndicators(l, t);
    }

    /**
     * The parent must be a View that holds scrollerStart and scrollerEnd. For example, content
     * height 1000 at scale 1.5 gives 1500; with scrollY 700 and height 796 the threshold is 4, so
     * scrollerEnd is hidden.
     */
    protected void SetScrollIndicators(int l, int t)
    {
        boolean isAtTop = (l <= 0 && t <= 0);

        // the webview content's height does not necessarily fill the display
        float scaledHeight = getContentHeight() * getScale();
        float bottomThreshold = scaledHeight - (getScrollY() + getHeight());

        // if we're off by a hair, assume we've hit the end
        boolean isAtBottom = (int)bottomThreshold <= 4;

        ((View)this.getParent()).findViewById(R.id.scrollerStart).setVisibility(isAtTop ? View.INVISIBLE : View.VISIBLE);
        ((View)this.getParent()).findViewById(R.id.scrollerEnd).setVisibility(isAtBottom ? View.INVISIBLE : View.VISIBLE);
    }
}
