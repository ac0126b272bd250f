package com.belrozo.videobox.view.video;

/**
 * Stand-in for the SDK's gallery video layout.
 */
public class GalleryVideoScene extends AbsVideoScene {
}
