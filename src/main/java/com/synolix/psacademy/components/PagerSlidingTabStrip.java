/*
 * Adds nothing to LibrarySlidingTabStrip: its three constructors only forward to the superclass,
 * so the view can be built from code or inflated from layout XML.
 */
package com.synolix.psacademy.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The notification screen's tab row; it works as the library's tab strip does.
 */
public class PagerSlidingTabStrip extends LibrarySlidingTabStrip {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
