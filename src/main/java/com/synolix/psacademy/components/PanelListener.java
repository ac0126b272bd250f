/*
 * Declares package-private callbacks for visibility, dismissal, a float offset and a float
 * progress.
 */
package com.synolix.psacademy.components;

interface PanelListener {

    void setVisible(boolean visible);

    void onDismiss();

    void setOffset(float offset);

    void setProgress(float progress);
}
