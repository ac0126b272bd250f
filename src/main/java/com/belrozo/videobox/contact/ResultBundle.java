/*
 * Groups a success flag, three strings and a list of CardItem objects, all assigned by the
 * constructor. The list reference is stored as given rather than copied, so later changes to the
 * caller's list show through here.
 */
package com.belrozo.videobox.contact;

import com.belrozo.videobox.messagecard.CardItem;

import java.util.List;

public class ResultBundle
{
    private boolean result;
    private String target;
    private String payload;
    private String extra;
    private List<CardItem> items;

    public ResultBundle(boolean result, String target, String payload, String extra, List<CardItem> items)
    {
        this.result = result;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.items = items;
    }
}
