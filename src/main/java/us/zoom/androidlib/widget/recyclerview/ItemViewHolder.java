/*
 * Wraps one row view and caches its children by id in a SparseArray, so each found child is looked
 * up only once per holder; all the setters go through getView. MultiItemAdapter fills the
 * package-private adapter field when it creates the holder, and addOnClickListener depends on it:
 * a holder built any other way keeps it null, and its child clicks are ignored.
 */
package us.zoom.androidlib.widget.recyclerview;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one row, with setters for its child views found by id (looked up once, then cached)
 * and child clicks reported to the adapter's OnItemChildClickListener.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    MultiItemAdapter<?, ?> adapter;

    public ItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked, so the view type is whatever the caller assigns it to. A wrong type
     * throws ClassCastException there, and an id absent from the row gives null.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public void setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    public void setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
    }

    public void setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
    }

    /**
     * False keeps the view's space (INVISIBLE).
     */
    public void setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * True shows the view; false removes it from the layout (GONE).
     */
    public void setGone(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A click on this child goes to the adapter's OnItemChildClickListener with the row's data
     * position.
     */
    public void addOnClickListener(int viewId) {
        getView(viewId).setOnClickListener(v -> {
            // The position is read at click time because the holder is reused for other rows. Taps
            // while the holder is at NO_POSITION are dropped, and the header count is subtracted
            // to give a data index.
            int position = getAdapterPosition();
            if (adapter != null && position != RecyclerView.NO_POSITION) {
                adapter.onChildClick(v, position - adapter.getHeaderLayoutCount());
            }
        });
    }
}
