/*
 * Keeps two once-only flags in the private preferences file guide_prefs. Each shouldShow method
 * answers true until its matching mark method has stored true under that guide's key, and the two
 * guides never affect each other.
 */
package com.alnero;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, across starts, whether the library guide and the drawer guide were already shown.
 */
public class GuideHelper
{
    private static final String LIBRARY_GUIDE_SHOWN = "library_guide_shown";
    private static final String DRAWER_GUIDE_SHOWN = "drawer_guide_shown";

    private final SharedPreferences prefs;

    public GuideHelper(Context context)
    {
        prefs = context.getSharedPreferences("guide_prefs", Context.MODE_PRIVATE);
    }

    public boolean shouldShowLibraryGuide()
    {
        // A key never written reads as false, so on a fresh install both guides are due.
        return !prefs.getBoolean(LIBRARY_GUIDE_SHOWN, false);
    }

    public void markLibraryGuideShown()
    {
        // apply changes the in-memory value at once, so a following shouldShow call already
        // returns false while the disk write finishes in the background.
        prefs.edit().putBoolean(LIBRARY_GUIDE_SHOWN, true).apply();
    }

    public boolean shouldShowDrawerGuide()
    {
        return !prefs.getBoolean(DRAWER_GUIDE_SHOWN, false);
    }

    public void markDrawerGuideShown()
    {
        prefs.edit().putBoolean(DRAWER_GUIDE_SHOWN, true).apply();
    }
}
