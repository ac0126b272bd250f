/*
 * Reports a CategoryEvent and whether it is now selected or deselected.
 */
package com.synolix.psacademy.listeners;

import com.synolix.psacademy.model.CategoryEvent;

public interface SelectionListener {
    void onSelectionChanged(CategoryEvent category, boolean selected);
}
