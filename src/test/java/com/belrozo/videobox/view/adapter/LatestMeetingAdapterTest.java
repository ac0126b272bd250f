/*
 * Builds rows from LatestMeetingAdapter for four upcoming meetings and checks each row's topic,
 * meeting id line, time visibility and action button. The button is expected to follow the item:
 * Start for a hosted meeting, Join for one the user does not host, Back for the meeting whose
 * number matches the active meeting number set on PTApp, and no button for a meeting that is not
 * native. Because the active meeting number is global state, the test sets it back to 0 at the
 * end.
 */
package com.belrozo.videobox.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.view.UpcomingMeetingItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.zoom.resources.R;

@RunWith(RobolectricTestRunner.class)
public class LatestMeetingAdapterTest {
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachMeetingWithBackStartOrJoin() {
        List<View> clicked = new ArrayList<>();
        // Every click on a row's button is passed to clicked::add, so the clicked view's tag shows
        // which meeting the click belonged to.
        LatestMeetingAdapter adapter = new LatestMeetingAdapter(RuntimeEnvironment.getApplication(), clicked::add);
        UpcomingMeetingItem hosted = new UpcomingMeetingItem().setTopic("Algebra").setMeetingNo(1234567890L)
                .setHost(true).setStartTime(0);
        UpcomingMeetingItem joined = new UpcomingMeetingItem().setTopic("Physics").setPersonalLink("https://x.example/j/ann")
                .setStartTime(1_700_000_000_000L);
        UpcomingMeetingItem active = new UpcomingMeetingItem().setTopic("Now").setMeetingNo(42L).setHost(true);
        UpcomingMeetingItem other = new UpcomingMeetingItem().setTopic("Calendar").setNativeMeeting(false);
        adapter.setMeetings(Arrays.asList(hosted, joined, active, other));
        PTApp.getInstance().setActiveMeetingNo(42L);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, parent);
        assertEquals("Algebra", text(row, R.id.txtTopic));
        // The meeting number is grouped as 3, 3 and 4 digits: 1234567890 shows as 123 456 7890.
        assertEquals("Meeting ID 123 456 7890", text(row, R.id.txtMeetingId));
        assertEquals("Start", text(row, R.id.btnStart));
        // A start time of 0 counts as no time, so the time view is hidden but still takes its
        // space.
        assertEquals("no start time", View.INVISIBLE, row.findViewById(R.id.txtTime).getVisibility());
        row.findViewById(R.id.btnStart).performClick();
        assertSame(hosted, clicked.get(0).getTag());

        // the recycled row shows the next meeting's time again
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtTime).getVisibility());
        // The time text is expected to hold exactly one line break.
        assertEquals(1, text(row, R.id.txtTime).split("\n").length - 1);
        // With no meeting number, the personal link is shown where the id would be.
        assertEquals("Meeting ID https://x.example/j/ann", text(row, R.id.txtMeetingId));
        assertEquals("Join", text(row, R.id.btnStart));

        assertEquals("Back", text(adapter.getView(2, null, parent), R.id.btnStart));
        row = adapter.getView(3, null, parent);
        assertEquals("Not a meeting of this service", text(row, R.id.txtMeetingId));
        assertEquals(View.GONE, row.findViewById(R.id.btnStart).getVisibility());
        PTApp.getInstance().setActiveMeetingNo(0);
    }
}
