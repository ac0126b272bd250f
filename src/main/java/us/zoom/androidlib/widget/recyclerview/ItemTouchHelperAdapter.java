/*
 * onItemMove reports a drag between two positions, onItemDismiss reports a swipe and its
 * orientation, and isItemViewSwipeEnabled says whether swiping is allowed.
 */
package us.zoom.androidlib.widget.recyclerview;

/**
 * Told by an ItemTouchHelper callback when a row is dragged or swiped away.
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position, int orientation);

    boolean isItemViewSwipeEnabled();
}
