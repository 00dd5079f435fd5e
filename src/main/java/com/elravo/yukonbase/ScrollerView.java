/*
 * A vertical scroll container with scroll bars and fading edges turned off, and OVER_SCROLL_NEVER
 * requested through HoneycombHelper on API 9 and later. Every scrollTo call and every scroll
 * change sends the new y offset to SetScrollIndicators. That method toggles the top and bottom
 * arrow views that it looks up by id in the parent.
 */
package com.elravo.yukonbase;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ScrollerView extends ScrollView {

	// constructors are based on View ...
	public ScrollerView(Context context) {
		super(context);
		DisableScrollBars();
	}

	public ScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisableScrollBars();
	}

	private void DisableScrollBars() {
		this.setVerticalScrollBarEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
		if (Build.VERSION.SDK_INT >= 9) {
			yukon.HoneycombHelper.SetOverScrollMode(this, View.OVER_SCROLL_NEVER);
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		SetScrollIndicators(y);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		SetScrollIndicators(t);
	}

	protected void SetScrollIndicators(int y) {
		boolean showTarrow = y > 0;
		
		boolean showBarrow = false;
		int count = this.getChildCount();
		if (count > 0) {
			// should only be one child
			View child = this.getChildAt(count - 1);
			if (child != null) {
				int bottom = child.getBottom();
				int height = this.getHeight();
				// Unlike HorizontalScrollerView's 2-pixel margin, any content below the visible
				// bottom shows the arrow. With height 400 at y 100, a child bottom of 501 shows
				// it.
				if (bottom - (y + height) > 0) {
					showBarrow = true;
				}
			}
		}

		// The parent is cast to View, and arrows missing from it are skipped.
		View parent = (View) this.getParent();
		if (parent != null) {
			View v = parent.findViewById(R.id.scrollerStart);
			if (v != null) {
				v.setVisibility(showTarrow ? View.VISIBLE : View.INVISIBLE);
			}

			v = parent.findViewById(R.id.scrollerEnd);
			if (v != null) {
				v.setVisibility(showBarrow ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

}
