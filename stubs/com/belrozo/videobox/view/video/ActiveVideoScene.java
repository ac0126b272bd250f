package com.belrozo.videobox.view.video;

/**
 * Stand-in for the SDK's active-speaker video layout.
 */
public class ActiveVideoScene extends AbsVideoScene {
}
