/*
 * Holds a jid string together with an AvatarItem, both set by the constructor and never exposed.
 */
package com.belrozo.videobox.contact;

import com.belrozo.videobox.view.mm.AvatarItem;

public class JidAvatarHolder
{
    private String jid;
    private AvatarItem avatarItem;

    public JidAvatarHolder(String jid, AvatarItem avatarItem)
    {
        this.jid = jid;
        this.avatarItem = avatarItem;
    }
}
