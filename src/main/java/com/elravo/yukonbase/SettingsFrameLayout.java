/*
 * A plain FrameLayout subclass that only passes context and XML attributes to its superclass.
 */
package com.elravo.yukonbase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SettingsFrameLayout extends FrameLayout {

	public SettingsFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
