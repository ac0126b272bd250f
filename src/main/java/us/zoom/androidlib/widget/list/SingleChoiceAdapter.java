/*
 * RecyclerView adapter that shows ListItem rows, each with a title, a selection icon and a
 * divider. setItems replaces the list and redraws every row. onCreateViewHolder and
 * onBindViewHolder hand off to the public createItemViewHolder and bindItemAt, which subclasses
 * can override. Whether a row is shown as selected comes only from that item's own flag.
 */
package us.zoom.androidlib.widget.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import us.zoom.androidlib.R;

public class SingleChoiceAdapter extends RecyclerView.Adapter {

    private List<ListItem> items;
    private int mSelectedPos = RecyclerView.NO_POSITION;

    public void setItems(List<ListItem> items) {
        // The list is kept by reference, so outside changes to it appear only after another
        // notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Nullable
    public ListItem getItem(int position) {
        // Returns null when no items are set or the position is at or past the end.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds as long as createItemViewHolder returns SingleChoiceViewHolder.
        bindItemAt((SingleChoiceViewHolder) holder, position);
    }

    public void bindItemAt(@NonNull SingleChoiceViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @NonNull
    public SingleChoiceViewHolder createItemViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.zm_item_single_choice, parent, false);
        return new SingleChoiceViewHolder(itemView);
    }

    /**
     * A non-static inner class, so bindItem can read the adapter's items and getItemCount.
     */
    public class SingleChoiceViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final ImageView iconView;
        final View dividerView;

        public SingleChoiceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtTitle);
            iconView = itemView.findViewById(R.id.imgSelected);
            dividerView = itemView.findViewById(R.id.divider);
        }

        public void bindItem(int position) {
            // items is non-null here because getItemCount returns 0 without a list, so no row gets
            // bound.
            ListItem listItem = items.get(position);
            titleView.setText(listItem.getTitle());
            iconView.setImageResource(listItem.getIconResId());
            iconView.setContentDescription(listItem.getContentDescription());
            // INVISIBLE keeps the icon's space, so titles stay aligned whether or not a row is
            // selected.
            iconView.setVisibility(listItem.isSelected() ? View.VISIBLE : View.INVISIBLE);
            // The last row has no divider
            dividerView.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

}
