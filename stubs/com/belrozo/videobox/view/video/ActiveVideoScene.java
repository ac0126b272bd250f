package com.belrozo.videobox.view.video;

/**
 * Stand-in for the meeting SDK's Active video scene (a host view, not rebuilt here).
 */
public class ActiveVideoScene extends AbsVideoScene {
}
