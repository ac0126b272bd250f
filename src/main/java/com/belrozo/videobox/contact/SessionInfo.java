/*
 * Mutable holder with public fields for a session id, a long timestamp and an active flag. The
 * no-argument constructor leaves them at null, 0 and false.
 */
package com.belrozo.videobox.contact;

public class SessionInfo
{
    public String sessionId;
    public long timestamp;
    public boolean active;

    public SessionInfo()
    {
    }

    public SessionInfo(String sessionId, long timestamp, boolean active)
    {
        this.timestamp = timestamp;
        this.active = active;
        this.sessionId = sessionId;
    }
}
