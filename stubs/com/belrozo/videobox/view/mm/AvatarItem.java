package com.belrozo.videobox.view.mm;

/**
 * Stand-in for the SDK's chat avatar model; only passed around here.
 */
public class AvatarItem {
}
