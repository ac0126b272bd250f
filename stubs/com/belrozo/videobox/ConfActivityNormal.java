package com.belrozo.videobox;

/**
 * Stand-in for the meeting SDK's normal (non-call-only) in-meeting screen, a host screen that is
 * not rebuilt here.
 */
public class ConfActivityNormal extends ConfActivity {
}
