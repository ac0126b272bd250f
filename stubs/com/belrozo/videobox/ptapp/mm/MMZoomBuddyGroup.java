package com.belrozo.videobox.ptapp.mm;

/**
 * Stand-in for the engine's chat buddy group; only passed around here.
 */
public class MMZoomBuddyGroup {
}
