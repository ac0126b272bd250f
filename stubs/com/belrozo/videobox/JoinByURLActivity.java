package com.belrozo.videobox;

import us.zoom.androidlib.app.ZMActivity;

/**
 * Stand-in for the meeting SDK's join-by-URL screen, a host screen that is not rebuilt here.
 */
public class JoinByURLActivity extends ZMActivity {
}
