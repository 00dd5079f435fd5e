/*
 * Gets all scroll-bar suppression and arrow toggling from ScrollerView and adds no behaviour; both
 * constructors just delegate.
 */
package com.elravo.yukonbase;

import android.content.Context;
import android.util.AttributeSet;

public class SettingsScrollerView extends ScrollerView {

	// constructors are based on View ...
	public SettingsScrollerView(Context context) {
		super(context);
	}

	public SettingsScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
