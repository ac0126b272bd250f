/*
 * Backs the drawer's ExpandableListView. The screen's groups of section items come first, followed
 * by two fixed group rows, Notifications and Sync; these have no children and handle taps
 * themselves. createMenuItem builds the item maps, and addMenuGroup appends a whole group to two
 * parallel lists that must stay the same length. A child tap closes the drawer and opens the
 * library for the item's product type through AppUtils. The Sync row restarts LibraryActivity with
 * a sync flag, and the last Sync row drawn is kept in a static field.
 */
package com.synolix.psacademy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.synolix.psacademy.R;
import com.synolix.psacademy.activity.LibraryActivity;
import com.synolix.psacademy.listeners.ItemListener;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The left drawer's menu: the groups of library sections added by the screen (a tap opens that
 * section's library), then a Notifications row with the unread count and a Sync row that reloads
 * the library from the store (showing the screen's loading message).
 */
public class DrawerMenuAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

    /**
     * Static, so every adapter instance shares it: whichever adapter most recently drew its Sync
     * row sets it.
     */
    private static View syncView;

    private final Context context;
    private final String loadingMessage;
    private final DrawerLayout drawerLayout;
    /**
     * Parallel to groupItems: the name at index i heads the child list at index i.
     */
    private final List<String> groupNames = new ArrayList<>();
    private final List<List<HashMap<String, String>>> groupItems = new ArrayList<>();

    /**
     * listener: the library screen's item listener (null elsewhere); the menu's rows open whole
     * sections, not items, so they do not report to it.
     */
    public DrawerMenuAdapter(Context context, String loadingMessage, DrawerLayout drawerLayout, ItemListener listener) {
        this.context = context;
        this.loadingMessage = loadingMessage;
        this.drawerLayout = drawerLayout;
    }

    /**
     * The Sync row as last drawn, for the guide to point at; null before the drawer was drawn.
     */
    public static View getSyncView() {
        return syncView;
    }

    /**
     * Builds one child item under the keys text, left_drawer_icon and product_type, which
     * getChildView and onChildClick read back. Null values are stored as given.
     */
    public HashMap<String, String> createMenuItem(String text, String leftDrawerIcon, String productType) {
        HashMap<String, String> item = new HashMap<>();
        item.put("text", text);
        item.put("left_drawer_icon", leftDrawerIcon);
        item.put("product_type", productType);
        return item;
    }

    /**
     * The list is kept by reference, not copied, so later changes to it appear on the next redraw.
     */
    public void addMenuGroup(String groupName, List<HashMap<String, String>> items) {
        groupNames.add(groupName);
        groupItems.add(items);
        notifyDataSetChanged();
    }

    /**
     * Redraws the menu, so the Notifications row shows the current unread count.
     */
    public void refreshMenu() {
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // The screen's groups, then Notifications and Sync.
        return groupNames.size() + 2;
    }

    /**
     * The fixed rows lie past the end of groupItems, so they report no children and never expand.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return groupPosition < groupItems.size() ? groupItems.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The fixed rows have no entry here; getGroupView sets their titles directly.
        return groupPosition < groupNames.size() ? groupNames.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No bounds check is needed: the list only asks for children that getChildrenCount
        // reported, and those exist only in the screen's groups.
        return groupItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are unique only within a group; hasStableIds returns false, so the list does not
        // rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Always a fresh row: the Notifications and Sync rows carry their own click listeners,
        // which must not end up on a reused group header.
        View row = LayoutInflater.from(context).inflate(R.layout.drawer_menu_item, parent, false);
        // Group headers never show an icon.
        row.findViewById(R.id.drawer_menu_icon).setVisibility(View.GONE);
        TextView text = row.findViewById(R.id.drawer_menu_text);
        // Example: with 3 screen groups, positions 0–2 give a negative value (a screen group),
        // position 3 gives 0 (Notifications) and position 4 gives 1 (Sync).
        int fixedRow = groupPosition - groupNames.size();
        if (fixedRow < 0) {
            text.setText(groupNames.get(groupPosition));
        } else if (fixedRow == 0) {
            // The count is read from SessionPrefs on every draw, which is why redrawing is enough
            // to update it.
            int unread = SessionPrefs.getInstance(context).getInt("UNREAD_NOTIFICATION");
            text.setText(unread > 0 ? "Notifications (" + unread + ")" : "Notifications");
            // The row's own listener takes the tap, since these groups have no children for the
            // list to open.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    AppUtils.showNotifications(context);
                }
            });
        } else {
            text.setText("Sync Library");
            // Replaced on every draw, so it always refers to the row object currently on screen.
            syncView = row;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    syncLibrary();
                }
            });
        }
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows reuse convertView, so the text and the icon are both set on every bind to
        // clear values left from an earlier item.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.drawer_menu_item, parent, false);
        HashMap<String, String> item = groupItems.get(groupPosition).get(childPosition);
        ((TextView) row.findViewById(R.id.drawer_menu_text)).setText(item.get("text"));
        ImageView icon = row.findViewById(R.id.drawer_menu_icon);
        String iconName = item.get("left_drawer_icon");
        // The icon is a drawable of the app named by the menu item, or an image URL.
        int iconId = iconName == null ? 0 : context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        if (iconId != 0) {
            icon.setImageResource(iconId);
        } else if (iconName != null && iconName.startsWith("http")) {
            AppUtils.getImageLoader(context).displayImage(iconName, icon);
        } else {
            // Clears the image so a reused row does not keep the previous item's icon.
            icon.setImageDrawable(null);
        }
        return row;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        drawerLayout.closeDrawer(Gravity.LEFT);
        AppUtils.openLibrary(context, groupItems.get(groupPosition).get(childPosition).get("product_type"));
        // Returning true tells the list the click was handled.
        return true;
    }

    /**
     * Restarts the library (of this screen's product type; the e-book library from other screens)
     * with a sync from the store, in place of the library screen below.
     */
    private void syncLibrary() {
        // The drawer closes before the network check, so it closes even when the device is
        // offline.
        drawerLayout.closeDrawer(Gravity.LEFT);
        if (!AppUtils.isNetworkAvailable(context)) {
            AppUtils.showNoInternetMessage(context);
            return;
        }
        AppUtils.showToast(loadingMessage, context);
        Intent intent = new Intent(context, LibraryActivity.class);
        if (context instanceof Activity) {
            // Carries over the current screen's product type. When the context is not an Activity,
            // or the extra is absent, LibraryActivity receives none.
            intent.putExtra("product_type", ((Activity) context).getIntent().getStringExtra("product_type"));
        }
        intent.putExtra("is_sync", true);
        // If a LibraryActivity is already in the task, CLEAR_TOP closes everything above it. This
        // is how the new sync screen replaces the old one instead of stacking on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
