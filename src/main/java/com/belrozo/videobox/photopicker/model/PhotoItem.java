/*
 * Immutable value for one photo. The two-argument constructor leaves the Uri null, and only the
 * path is exposed.
 */
package com.belrozo.videobox.photopicker.model;

import android.net.Uri;

/**
 * A photo of an album: its gallery id, file path and, when known, its gallery Uri.
 */
public class PhotoItem {
    private final int id;
    private final String path;
    private final Uri uri;

    public PhotoItem(int id, String path, Uri uri) {
        this.id = id;
        this.path = path;
        this.uri = uri;
    }

    public PhotoItem(int id, String path) {
        this(id, path, null);
    }

    public String getPath() {
        return path;
    }
}
