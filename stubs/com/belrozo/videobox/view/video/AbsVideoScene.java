package com.belrozo.videobox.view.video;

/**
 * Stand-in for the SDK's base of the meeting video layouts.
 */
public abstract class AbsVideoScene {
}
