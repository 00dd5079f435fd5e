/*
 * A horizontal scroll container with scroll bars and fading edges turned off. On API 9 and later
 * it also passes OVER_SCROLL_NEVER to HoneycombHelper. Both explicit scrollTo calls and
 * scroll-change callbacks feed the new x offset into SetScrollIndicators. That method shows or
 * hides start and end arrow views found by id in the parent.
 */
package com.elravo.yukonbase;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class HorizontalScrollerView extends HorizontalScrollView {

	// constructors are based on View ...
	public HorizontalScrollerView(Context context) {
		super(context);
		DisableScrollBars();
	}

	public HorizontalScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisableScrollBars();
	}

	private void DisableScrollBars() {
		this.setHorizontalScrollBarEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);
		if (Build.VERSION.SDK_INT >= 9) {
			yukon.HoneycombHelper.SetOverScrollMode(this, View.OVER_SCROLL_NEVER);
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		SetScrollIndicators(x);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		SetScrollIndicators(l);
	}

	protected void SetScrollIndicators(int x) {
		boolean showLarrow = x > 0;
		
		boolean showRarrow = false;
		int count = this.getChildCount();
		if (count > 0) {
			View child = this.getChildAt(count - 1);
			if (child != null) {
				int right = child.getRight();
				int width = this.getWidth();
				// The right arrow shows only when the last child's right edge passes the visible
				// end by more than 2 pixels: with width 300 at x 200, a right of 503 shows it and
				// 502 does not.
				if (right > (x + width + 2)) {
					showRarrow = true;
				}
			}
		}

		// An arrow whose id is not found in the parent is left unchanged.
		View parent = (View) this.getParent();
		if (parent != null) {
			View v = parent.findViewById(R.id.scrollerStart);
			if (v != null) {
				v.setVisibility(showLarrow ? View.VISIBLE : View.INVISIBLE);
			}

			v = parent.findViewById(R.id.scrollerEnd);
			if (v != null) {
				v.setVisibility(showRarrow ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}
}
