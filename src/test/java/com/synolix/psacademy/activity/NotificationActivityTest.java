/*
 * Tests NotificationActivity under Robolectric against the StoreServer stub. The first test seeds
 * two customers' notifications, logs one of them in with an unread count, and opens the screen on
 * a pushed kind. It then checks the tab pager, the per-tab lists, the empty-tab text and the tap
 * that opens a WebViewActivity. The second test checks that pausing and stopping the screen also
 * moves its tab fragments down to CREATED. Tabs fill after their notifications arrive, so the tab
 * and list helpers poll the main looper until a tab's progress view is gone before anything is
 * read from it.
 */
package com.synolix.psacademy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.synolix.psacademy.R;
import com.synolix.psacademy.stub.StoreServer;
import com.synolix.psacademy.support.SessionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NotificationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensOnThePushedKindAndListsTheCustomersNotificationsOfEachKind() throws Exception {
        StoreServer.start();
        // Reset right after start so the counts asserted below depend only on what this test
        // seeds.
        StoreServer.reset();
        StoreServer.State server = StoreServer.state();
        String me = server.addCustomer("a@b.example", "Asha", "Rao").id;
        String other = server.addCustomer("c@d.example", "Ravi", "Iyer").id;
        // The logged-in customer gets one kind-0 and one kind-2 notice; the other customer's
        // kind-2 notice at the next lines must not reach her lists.
        server.notify(me, 0, "Welcome", "Glad you are here");
        server.notify(me, 2, "New course", "Physics is out").url = "https://www.store.example/index.php?route=information/whatsnew";
        server.notify(other, 2, "Not yours", "");
        SessionPrefs prefs = SessionPrefs.getInstance(app);
        prefs.saveLogin("a@b.example", me);
        // Starts at 3 so the assertion after opening shows the screen zeroes the unread count.
        prefs.set("UNREAD_NOTIFICATION", 3);

        // The kind travels as the string "2", and the pager is expected to open on item 2.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(app, NotificationActivity.class).putExtra("notification_type", "2")).setup().get();
        ViewPager pager = activity.findViewById(R.id.notification_pager);
        assertEquals(app.getResources().getStringArray(R.array.notification_tabs_items).length, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0, prefs.getInt("UNREAD_NOTIFICATION"));

        ListView whatsNew = list(activity, 2);
        // Of the two kind-2 notices on the server, only one belongs to the logged-in customer.
        assertEquals(1, whatsNew.getCount());
        assertEquals("New course", ((TextView) whatsNew.getAdapter().getView(0, null, whatsNew).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(1, list(activity, 0).getCount());
        // No notice of kind 1 was seeded, so that tab shows its empty text.
        assertEquals(View.VISIBLE, tab(activity, 1).findViewById(R.id.notification_empty_text).getVisibility());

        // The clicked row is at position 0; the null view is allowed because only the position is
        // needed to find the notice.
        whatsNew.performItemClick(null, 0, 0);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.store.example/index.php?route=information/whatsnew", page.getStringExtra("web_url"));
    }

    @Test
    public void leavingTheScreenStopsItsTabs() {
        // setup then pause and stop, so the activity has reached stopped before its fragments are
        // checked.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().pause().stop().get();
        assertFalse(activity.getSupportFragmentManager().getFragments().isEmpty());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertEquals(Lifecycle.State.CREATED, fragment.getLifecycle().getCurrentState());
        }
    }

    /** The view of one tab's fragment, once its notifications have arrived. */
    private static View tab(NotificationActivity activity, int index) throws Exception {
        // At most 200 rounds of idling plus 25 ms sleep, about five seconds, before giving up.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                View view = fragment.getView();
                // A tab is matched by its tab_index argument, and it counts as loaded once its
                // progress view is GONE.
                if (fragment.getArguments().getInt("tab_index") == index
                        && view.findViewById(R.id.notification_progress).getVisibility() == View.GONE) {
                    return view;
                }
            }
            // The real sleep gives work that runs off the main looper time to post its results.
            Thread.sleep(25);
        }
        throw new AssertionError("tab " + index + " never loaded");
    }

    private static ListView list(NotificationActivity activity, int index) throws Exception {
        return tab(activity, index).findViewById(R.id.notification_list);
    }
}
