/*
 * Feeds a QuickSearchListView with ContactHolder rows, each showing a name, a number, and either
 * an add button or an added marker. setData replaces the rows. The list view then calls getCount,
 * getItem and getView, which hands off to buildView, and getItemSortKey for its quick search. Each
 * add button carries its holder as a tag, so the adapter, acting as the click listener, can pass
 * that holder on to the ContactActionListener.
 */
package com.belrozo.videobox.fragment.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.widget.QuickSearchListView;
import us.zoom.resources.R;

class ContactListAdapter extends QuickSearchListView.QuickSearchListDataAdapter implements View.OnClickListener {

    @Nullable
    private Context mContext;

    /**
     * May be null, in which case add clicks are ignored.
     */
    private ContactActionListener listener;

    @NonNull
    private List<ContactHolder> contacts;

    public ContactListAdapter(@Nullable Context context, ContactActionListener contactActionListener) {
        contacts = new ArrayList<>();
        this.listener = contactActionListener;
        this.mContext = context;
    }

    @Nullable
    private View buildView(int position, @Nullable View convertView, ViewGroup parent) {
        final ContactHolder item = getContact(position);
        // Happens when the position is past the end of the list, and the incoming view is returned
        // as is, even if it is null.
        if (item == null) {
            return convertView;
        }

        // Reuse the recycled view only when it is tagged as a contact row
        if (convertView == null || !"ContactItem".equals(convertView.getTag())) {
            // Inflated without a parent, then tagged so that later calls can tell it is a contact
            // row and reuse it.
            convertView = View.inflate(mContext, R.layout.zm_item_contacts_in_zoom, null);
            convertView.setTag("ContactItem");
        }

        TextView txtContactName = convertView.findViewById(R.id.txtContactName);
        TextView txtContactNumber = convertView.findViewById(R.id.txtContactNumber);
        Button btnAdd = convertView.findViewById(R.id.btnAdd);
        View txtAdded = convertView.findViewById(R.id.txtAdded);

        // A holder without a contact returns before the name, number and button are set.
        if (item.getContact() == null) {
            return convertView;
        }

        txtContactName.setText(item.getContact().displayName);
        txtContactNumber.setText(item.getContact().normalizedNumber);
        // A linked item that is already a contact or is pending hides the add button and shows the
        // added marker. No item, or one in neither state, shows the button instead.
        if (item.getAddrBookItem() != null && (item.getAddrBookItem().isMyContact() || item.getAddrBookItem().isPending())) {
            btnAdd.setVisibility(View.GONE);
            txtAdded.setVisibility(View.VISIBLE);
        } else {
            btnAdd.setVisibility(View.VISIBLE);
            txtAdded.setVisibility(View.GONE);
        }

        // The listener and tag are set again on every bind, so a recycled button reports the
        // holder of the row it currently shows.
        btnAdd.setOnClickListener(this);
        btnAdd.setTag(item);

        return convertView;
    }

    @Nullable
    public ContactHolder getContact(int position) {
        // Positions at or beyond the list size give null rather than an exception, e.g. with 3
        // contacts, position 3 returns null.
        if (contacts.size() <= position) {
            return null;
        }
        return contacts.get(position);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    @Nullable
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0L;
    }

    @Override
    @Nullable
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @Override
    @Nullable
    public String getItemSortKey(Object item) {
        if (item instanceof ContactHolder) {
            ContactHolder holder = (ContactHolder) item;
            // The key comes from the wrapped contact's sortKey, and any object that is not a
            // ContactHolder gets null.
            return holder.getContact().sortKey;
        }
        return null;
    }

    @Override
    public void onClick(@NonNull View v) {
        int id = v.getId();
        if (id == R.id.btnAdd) {
            // The tag was set to the row's holder in buildView. Only add-button clicks are
            // forwarded, and only when a listener exists.
            ContactHolder contactHolder = (ContactHolder) v.getTag();
            if (listener != null) {
                listener.onAddContact(contactHolder);
            }
        }
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * change the rows. Passing null empties the adapter.
     */
    public void setData(@Nullable List<ContactHolder> data) {
        contacts.clear();
        if (data != null) {
            contacts.addAll(data);
        }
    }

    public interface ContactActionListener {
        void onAddContact(ContactHolder contactHolder);
    }

}
