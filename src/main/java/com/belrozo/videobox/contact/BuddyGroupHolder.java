/*
 * Wraps a single MMZoomBuddyGroup reference from the constructor and exposes no accessors.
 */
package com.belrozo.videobox.contact;

import com.belrozo.videobox.ptapp.mm.MMZoomBuddyGroup;

/**
 * Группа буддей.
 */
public class BuddyGroupHolder
{
    private MMZoomBuddyGroup buddyGroup;

    public BuddyGroupHolder(MMZoomBuddyGroup group)
    {
        this.buddyGroup = group;
    }
}
