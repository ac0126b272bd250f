/*
 * Holds a session key and a target string, both assigned once in the constructor, without
 * accessors.
 */
package com.belrozo.videobox.contact;

public class SessionRequest
{
    private String sessionKey;
    private String target;

    public SessionRequest(String sessionKey, String target)
    {
        this.sessionKey = sessionKey;
        this.target = target;
    }
}
