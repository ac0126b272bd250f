/*
 * Value holder for SSO cloud settings. The fields are private with no setters, so only the getters
 * and toString read them.
 */
package com.belrozo.videobox.conf.idle;

import androidx.annotation.NonNull;

public class SsoCloudInfo {
    /**
     * Has no getter; it is reachable only through toString.
     */
    private String ssoUrl;
    private String prefix;
    private String postfix;
    private boolean locked;
    private int ssoCloud;

    public String getPrefix() {
        return prefix;
    }

    public String getPostfix() {
        return postfix;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getSsoCloud() {
        return ssoCloud;
    }

    @NonNull
    @Override
    public String toString() {
        // The output labels differ from the field names; for example, prefix appears as mPre_fix.
        // Code that reads this string must match these labels.
        return "ZMNativeSsoCloudInfo{" +
                "mSsoUrl='" + ssoUrl + '\'' +
                "mPre_fix='" + prefix + '\'' +
                ", mPost_fix='" + postfix + '\'' +
                ", mbLocked=" + locked +
                ", mSsoCloud=" + ssoCloud +
                '}';
    }
}
