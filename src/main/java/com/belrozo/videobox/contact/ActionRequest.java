/*
 * Holds a target string and an int action, both set once by the constructor, with no accessors.
 */
package com.belrozo.videobox.contact;

public class ActionRequest
{
    private int action;
    private String target;

    public ActionRequest(String target, int action)
    {
        this.target = target;
        this.action = action;
    }
}
