package com.belrozo.videobox.contact;

import com.belrozo.videobox.view.mm.AvatarItem;

/**
 * Pairs a jid with an AvatarItem; only the constructor writes either field.
 */
public class JidAvatarHolder
{
    private String jid;
    private AvatarItem avatarView;

    public JidAvatarHolder(String jid, AvatarItem view)
    {
        this.jid = jid;
        this.avatarView = view;
    }
}
