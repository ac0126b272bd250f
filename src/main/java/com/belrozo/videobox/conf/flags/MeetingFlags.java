/*
 * Two boolean flags exposed only through getters; the class itself never assigns them.
 */
package com.belrozo.videobox.conf.flags;

public class MeetingFlags {

    private boolean visible;
    private boolean enabled;

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
