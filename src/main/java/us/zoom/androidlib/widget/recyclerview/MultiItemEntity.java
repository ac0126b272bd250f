/*
 * Each row reports an int type, which MultiItemAdapter maps to a layout registered with
 * addItemType.
 */
package us.zoom.androidlib.widget.recyclerview;

/**
 * A row of a MultiItemAdapter; its type picks the layout.
 */
public interface MultiItemEntity {

    int getItemType();
}
