/*
 * Pairs an IMAddrBookItem with an MMZoomBuddyGroup. Both are set once by the constructor without
 * null checks, and neither has an accessor.
 */
package com.belrozo.videobox.contact;

import com.belrozo.videobox.ptapp.mm.MMZoomBuddyGroup;
import com.belrozo.videobox.view.IMAddrBookItem;

/**
 * Элемент контакта в группе.
 */
public class ContactGroupHolder
{
    private IMAddrBookItem contactItem;

    private MMZoomBuddyGroup buddyGroup;

    public ContactGroupHolder(IMAddrBookItem contactItem, MMZoomBuddyGroup group)
    {
        this.contactItem = contactItem;
        this.buddyGroup = group;
    }
}
