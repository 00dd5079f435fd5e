/*
 * Settings-screen scroller with no behavior of its own; both constructors pass straight to
 * ScrollerView.
 */
package com.elravo.yukongold;

import com.elravo.yukonbase.*;
import android.content.Context;
import android.util.AttributeSet;

public class SettingsScrollerView extends ScrollerView {

    public SettingsScrollerView(Context context) {
        super(context);
    }

    public SettingsScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
