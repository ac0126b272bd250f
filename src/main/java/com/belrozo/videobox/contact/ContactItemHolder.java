/*
 * Wraps one IMAddrBookItem from the constructor; the reference is stored unchecked and has no
 * getter.
 */
package com.belrozo.videobox.contact;

import com.belrozo.videobox.view.IMAddrBookItem;

/**
 * Элемент контакта.
 */
public class ContactItemHolder
{
    private IMAddrBookItem contactItem;

    public ContactItemHolder(IMAddrBookItem contactItem)
    {
        this.contactItem = contactItem;
    }
}
