package com.belrozo.videobox.view;

/**
 * Stand-in for the engine's address-book entry of a chat contact: whether the person is already a
 * contact or has a contact request pending.
 */
public class IMAddrBookItem {
    private final boolean myContact;
    private final boolean pending;

    public IMAddrBookItem(boolean myContact, boolean pending) {
        this.myContact = myContact;
        this.pending = pending;
    }

    public boolean isMyContact() {
        return myContact;
    }

    public boolean isPending() {
        return pending;
    }
}
