/*
 * Keeps one photo album's id, name, cover Uri, folder path, modified time and its list of
 * PhotoItem entries. Items only enter the list when FileUtils reports that their file exists:
 * addItem checks each path, and setItems prunes null or missing entries from the given list in
 * place. equals and hashCode use only the id and name, and two distinct albums are never equal
 * when either id is null or empty.
 */
package com.belrozo.videobox.photopicker.model;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.util.FileUtils;

/**
 * The photo album information
 */
public class PhotoAlbum {
    @Nullable
    private String id;
    @Nullable
    private String name;
    @Nullable
    private Uri mCoverUri;
    private String folderPath;
    private long modifiedTime;
    @NonNull
    private List<PhotoItem> items = new ArrayList<>();

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    /**
     * Get the album name.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the album's items.
     */
    @NonNull
    public List<PhotoItem> getItems() {
        return items;
    }

    /**
     * Get the album's items paths.
     */
    @NonNull
    public List<String> getItemPaths() {
        // Sized to the item count up front; paths come out in the same order as items.
        List<String> itemPaths = new ArrayList<>(items.size());
        for (PhotoItem photoItem : items) {
            itemPaths.add(photoItem.getPath());
        }
        return itemPaths;
    }

    /**
     * Get the album's folder path.
     */
    public String getFolderPath() {
        return folderPath;
    }


    @Nullable
    public Uri getCoverUri() {
        return mCoverUri;
    }

    /**
     * Add an item to the album.
     *
     * @param imageUri gallery Uri value.
     * @param id the id of the photo
     * @param filePath the path of the photo
     */
    public void addItem(int id, @NonNull String filePath, @Nullable Uri imageUri) {
        // A path whose file does not exist is dropped without notice, so items never holds a
        // missing file added here.
        if (FileUtils.isFileExists(filePath)) {
            items.add(new PhotoItem(id, filePath, imageUri));
        }
    }

    /**
     * Add an item to the album.
     *
     * @param id the id of the photo
     * @param filePath the path of the photo
     */
    public void addItem(int id, @NonNull String filePath) {
        if (FileUtils.isFileExists(filePath)) {
            items.add(new PhotoItem(id, filePath));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof PhotoAlbum)) {
            return false;
        }

        PhotoAlbum album = (PhotoAlbum) o;
        // Past the identity check above, a null or empty id on either side makes the albums
        // unequal, even if both names match.
        final boolean isIdEmpty = TextUtils.isEmpty(this.id);
        final boolean isTheirIdEmpty = TextUtils.isEmpty(album.id);
        if (isIdEmpty || isTheirIdEmpty) {
            return false;
        } else {
            if (!TextUtils.equals(this.id, album.id)) {
                return false;
            }
            return TextUtils.equals(this.name, album.name);
        }
    }

    @Override
    public int hashCode() {
        // An empty name adds nothing to the hash. Equal albums share a non-empty id and an equal
        // name, so they take the id branch and get the same value.
        int result;
        if (TextUtils.isEmpty(this.id)) {
            result = 0;
            if (!TextUtils.isEmpty(this.name)) {
                result = this.name.hashCode();
            }
        } else {
            result = this.id.hashCode();
            if (!TextUtils.isEmpty(this.name)) {
                result = 31 * result + this.name.hashCode();
            }
        }
        return result;
    }

    public void setId(@Nullable String id) {
        this.id = id;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public void setCoverUri(@Nullable Uri coverUri) {
        mCoverUri = coverUri;
    }

    public void setItems(@Nullable List<PhotoItem> photoItems) {
        if (photoItems == null) {
            return;
        }
        // The loop runs once per original entry but reads at count, because removing shifts the
        // next entry into that slot; count moves on only when an entry is kept. Example: [a,
        // missing, b] keeps a (count 1), removes missing so b moves to index 1, then keeps b
        // (count 2). The caller's list is changed and then held as items, so both see the pruned
        // list; a null list leaves items unchanged.
        int size = photoItems.size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            PhotoItem item = photoItems.get(count);
            if (item == null || !FileUtils.isFileExists(item.getPath())) {
                photoItems.remove(count);
            } else {
                count++;
            }
        }
        this.items = photoItems;
    }
}
