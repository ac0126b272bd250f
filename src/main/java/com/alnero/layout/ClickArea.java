/*
 * The only value; GuideView treats a null click area as taps doing nothing.
 */
package com.alnero.layout;

/**
 * Where a tap ends a guide step: anywhere on the overlay counts as "next".
 */
public enum ClickArea
{
    anywhere
}
