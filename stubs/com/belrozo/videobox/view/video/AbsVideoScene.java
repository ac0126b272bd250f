package com.belrozo.videobox.view.video;

/**
 * Stand-in for the meeting SDK's base video scene (a host view, not rebuilt here).
 */
public abstract class AbsVideoScene {
}
