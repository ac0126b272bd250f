/*
 * Reports clicks and long clicks on a Session with its View, plus open and close events.
 */
package com.synolix.psacademy.listeners;

import android.view.View;

import com.synolix.psacademy.model.Session;

public interface ItemListener {
    void onItemClick(Session item, View view);
    void onItemLongClick(Session item, View view);
    void onOpen();
    void onClose();
}
