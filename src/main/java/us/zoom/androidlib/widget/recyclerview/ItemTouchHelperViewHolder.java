/*
 * onItemSelected receives the helper's action state; onItemClear follows when the row is released.
 */
package us.zoom.androidlib.widget.recyclerview;

/**
 * A row that shows when it is picked up by a drag or swipe and when it is let go.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected(int actionState);

    void onItemClear();
}
