/*
 * Checks how the contact list adapter turns contact holders into rows. Name and number fill the
 * text views, and the holder's address-book item decides whether the row shows the add button or
 * the added label. A click on the add button hands that row's holder to the listener passed to the
 * constructor. A row passed back in as the convert view is rebound and returned, not replaced.
 */
package com.belrozo.videobox.fragment.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrozo.videobox.ptapp.ABContactsCache;
import com.belrozo.videobox.view.IMAddrBookItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.zoom.resources.R;

@RunWith(RobolectricTestRunner.class)
public class ContactListAdapterTest {
    /**
     * Builds a holder whose sort key is the upper-cased name, so "Bob" gets "BOB". The item may be
     * null, which is the case of a contact with nothing added yet.
     */
    private static ContactHolder holder(String name, String number, IMAddrBookItem item) {
        ABContactsCache.Contact contact = new ABContactsCache.Contact();
        contact.displayName = name;
        contact.normalizedNumber = number;
        contact.sortKey = name.toUpperCase();
        ContactHolder holder = new ContactHolder();
        holder.setContact(contact);
        holder.setAddrBookItem(item);
        return holder;
    }

    @Test
    public void showsEachContactWithAddOnlyForThoseNotYetAdded() {
        List<ContactHolder> added = new ArrayList<>();
        // added::add collects every holder the add button reports, in click order.
        ContactListAdapter adapter = new ContactListAdapter(RuntimeEnvironment.getApplication(), added::add);
        ContactHolder ann = holder("Ann", "+15550001", null);
        // Besides name and number, the only thing that differs between the two holders is the
        // address-book item: Ann has none, Bob has one built with false and true.
        ContactHolder bob = holder("Bob", "+15550002", new IMAddrBookItem(false, true));
        adapter.setData(Arrays.asList(ann, bob));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, parent);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.txtContactName)).getText().toString());
        assertEquals("+15550001", ((TextView) row.findViewById(R.id.txtContactNumber)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnAdd).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.txtAdded).getVisibility());
        // The click must report Ann's holder, which proves the listener gets the item bound at
        // position 0.
        row.findViewById(R.id.btnAdd).performClick();
        assertEquals(Arrays.asList(ann), added);

        // the row is recycled for the pending contact, which counts as added
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("Bob", ((TextView) row.findViewById(R.id.txtContactName)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.btnAdd).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtAdded).getVisibility());
        // The sort key is read from the holder's contact, so the index order uses the upper-cased
        // form.
        assertEquals("BOB", adapter.getItemSortKey(adapter.getItem(1)));
    }
}
