/*
 * Checks that PhotoAlbum lists only the paths of photos whose files exist, both when items are
 * added one at a time and when a whole list is set. Files a and b are created in a temporary
 * folder, while gone.jpg is only a path and is never written.
 */
package com.belrozo.videobox.photopicker.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PhotoAlbumTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keepsOnlyPhotosWhoseFilesExist() throws Exception {
        String a = folder.newFile("a.jpg").getPath();
        String b = folder.newFile("b.jpg").getPath();
        String gone = new File(folder.getRoot(), "gone.jpg").getPath();

        PhotoAlbum album = new PhotoAlbum();
        album.addItem(1, a);
        album.addItem(2, gone, null);
        assertEquals(Arrays.asList(a), album.getItemPaths());

        List<PhotoItem> items = new ArrayList<>(Arrays.asList(
                new PhotoItem(3, gone), new PhotoItem(4, b), new PhotoItem(5, gone), new PhotoItem(6, a)));
        album.setItems(items);
        // setItems keeps the given list object itself, yet getItemPaths skips the gone entries and
        // keeps the order b then a.
        assertSame(items, album.getItems());
        assertEquals(Arrays.asList(b, a), album.getItemPaths());
    }
}
