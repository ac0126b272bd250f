package com.belrozo.videobox.view.video;

/**
 * Stand-in for the meeting SDK's Gallery video scene (a host view, not rebuilt here).
 */
public class GalleryVideoScene extends AbsVideoScene {
}
