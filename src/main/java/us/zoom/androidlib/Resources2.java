package us.zoom.androidlib;

/**
 * The resource ids this library's own widgets use, taken from the shared resources.
 */
public final class Resources2 {
    public static final class layout {
        public static int zm_item_single_choice = us.zoom.resources.R.layout.zm_item_single_choice;
    }

    public static final class id {
        public static int txtTitle = us.zoom.resources.R.id.txtTitle;
        public static int imgSelected = us.zoom.resources.R.id.imgSelected;
        public static int divider = us.zoom.resources.R.id.divider;
    }
}
