/*
 * Gets the package name through the context AppContextHolder keeps, so init must have run first.
 */
package com.belrozo.cmmlib;

import com.belrozo.videobox.AppContextHolder;

public class AppUtil {
    public static String getAppPackageName() {
        return AppContextHolder.getGlobalContext().getPackageName();
    }
}
