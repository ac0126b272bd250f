/*
 * Drives a RecyclerView from a list of MultiItemEntity rows: getItemViewType asks each row for its
 * type, onCreateViewHolder inflates the layout registered for that type and links the holder back
 * to the adapter, and onBindViewHolder passes the row to the subclass's convert. Every type a row
 * can report must be registered with addItemType before a row of that type is first created.
 */
package us.zoom.androidlib.widget.recyclerview;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for rows of several types: each type is inflated from the layout given to
 * addItemType and bound by convert.
 */
public abstract class MultiItemAdapter<T extends MultiItemEntity, K extends ItemViewHolder>
        extends RecyclerView.Adapter<K> {

    public interface OnItemChildClickListener {
        void onItemChildClick(MultiItemAdapter<?, ?> adapter, View view, int position);
    }

    /**
     * Taken from the parent in each onCreateViewHolder, so it stays null until the first holder is
     * created.
     */
    protected Context mContext;
    private List<T> mData;
    /**
     * Item type to layout id; a lookup that returns 0 means the type was never registered.
     */
    private final SparseIntArray layouts = new SparseIntArray();
    @Nullable
    private OnItemChildClickListener onItemChildClickListener;

    public MultiItemAdapter(@Nullable List<T> data) {
        // The caller's list is kept, not copied, so later changes to it show here after a notify
        // call.
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected void addItemType(int type, @LayoutRes int layoutResId) {
        layouts.put(type, layoutResId);
    }

    protected abstract void convert(@NonNull K helper, @NonNull T item);

    @NonNull
    public List<T> getData() {
        return mData;
    }

    public void setNewData(@Nullable List<T> data) {
        // Null becomes an empty list; notifyDataSetChanged redraws every row without item
        // animations.
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /**
     * Null for a position outside the data.
     */
    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /**
     * Rows before the data rows; this adapter adds none, so adapter and data positions agree.
     */
    public int getHeaderLayoutCount() {
        return 0;
    }

    public void setOnItemChildClickListener(@Nullable OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    void onChildClick(View view, int position) {
        if (onItemChildClickListener != null) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    /**
     * A type that has no layout from addItemType is a programming error and throws.
     */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        int layout = layouts.get(viewType, 0);
        if (layout == 0) {
            throw new IllegalStateException("no layout for item type " + viewType);
        }
        // A plain ItemViewHolder is always created and cast to K, so K has to be ItemViewHolder
        // itself, not a subclass.
        K holder = (K) new ItemViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
        // Without this link, addOnClickListener on the holder reports nothing.
        holder.adapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        convert(holder, mData.get(position));
    }
}
