/*
 * Holds a mutable pair of an ABContactsCache.Contact and an IMAddrBookItem, filled through
 * setters. Either field may stay null, and ContactListAdapter reads both to draw one row.
 */
package com.belrozo.videobox.fragment.contacts;

import com.belrozo.videobox.ptapp.ABContactsCache;
import com.belrozo.videobox.view.IMAddrBookItem;

class ContactHolder {

    private ABContactsCache.Contact contact;

    private IMAddrBookItem addrBookItem;

    public ABContactsCache.Contact getContact() {
        return contact;
    }

    public IMAddrBookItem getAddrBookItem() {
        return addrBookItem;
    }


    public void setContact(ABContactsCache.Contact contact) {
        this.contact = contact;
    }

    public void setAddrBookItem(IMAddrBookItem addrBookItem) {
        this.addrBookItem = addrBookItem;
    }
}
