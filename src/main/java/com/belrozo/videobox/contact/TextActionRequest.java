/*
 * Holds a target, a text payload and an int action. The constructor takes target first, then
 * payload, then action, which differs from the field order.
 */
package com.belrozo.videobox.contact;

public class TextActionRequest
{
    private int action;
    private String payload;
    private String target;

    public TextActionRequest(String target, String payload,
                             int action)
    {
        this.target = target;
        this.payload = payload;
        this.action = action;
    }
}
