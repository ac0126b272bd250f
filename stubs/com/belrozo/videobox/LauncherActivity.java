package com.belrozo.videobox;

import us.zoom.androidlib.app.ZMActivity;

/**
 * Stand-in for the meeting SDK's launcher screen, a host screen that is not rebuilt here.
 */
public class LauncherActivity extends ZMActivity {
}
