/*
 * Wraps a single jid string set at construction, with no accessors.
 */
package com.belrozo.videobox.contact;

public class JidHolder
{
    private String jid;

    public JidHolder(String jid) { this.jid = jid; }
}
