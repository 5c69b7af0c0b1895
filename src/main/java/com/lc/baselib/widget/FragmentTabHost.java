/*
 * Subclass of androidx's deprecated FragmentTabHost that only forwards the two constructors, with
 * the deprecation warning suppressed for the class.
 */
package com.lc.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's tab host: androidx's FragmentTabHost (setup with a FragmentManager and a
 * container id, addTab with a Fragment class).
 */
@SuppressWarnings("deprecation")
public class FragmentTabHost extends androidx.fragment.app.FragmentTabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
