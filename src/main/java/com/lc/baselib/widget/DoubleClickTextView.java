/*
 * A TextView subclass that adds no behaviour; its three constructors forward straight to TextView
 * so it can be created from layouts and from code alike.
 */
package com.lc.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title text of the pages that draw their own title bar.
 */
public class DoubleClickTextView extends TextView {

    public DoubleClickTextView(Context context) {
        super(context);
    }

    public DoubleClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleClickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
