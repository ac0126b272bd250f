/*
 * Shows AudioOptionAdapter in a RecyclerView inside a Robolectric activity and drives it with taps
 * and clicks, checking its rows and how it edits the AudioOptionParcelItem it was given. The
 * adapter lays out a header holding a nested list of audio types, then one row per shown dial-in
 * country, then a footer. Country and footer rows appear only when telephony is selected. The
 * current user profile on PTApp decides whether the toll-free option shows. After each change,
 * layout is run again before any view holder is looked up.
 */
package com.belrozo.videobox.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.confapp.meeting.AudioOptionParcelItem;
import com.belrozo.videobox.fragment.SelectDialInCountryFragment;
import com.belrozo.videobox.ptapp.MeetingInfoProtos;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTUserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.resources.R;

@RunWith(RobolectricTestRunner.class)
public class AudioOptionAdapterTest {
    /**
     * Idles the main looper first so pending adapter notifications run, then measures and lays out
     * at a fixed 1080 by 1920, so view holders exist for findViewHolderForAdapterPosition.
     */
    private static void layout(RecyclerView rv) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    /**
     * Sends a down event and an up event ten milliseconds apart, one pixel inside the child's
     * top-left corner, to the given RecyclerView rather than to the child, so the list's own touch
     * handling sees the tap.
     */
    private static void tap(RecyclerView rv, View child) {
        long t = SystemClock.uptimeMillis();
        float x = child.getLeft() + 1, y = child.getTop() + 1;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static RecyclerView show(ZMActivity activity, AudioOptionAdapter adapter) {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        // Setting it as the content view gives the list a window, which layout needs.
        activity.setContentView(rv);
        layout(rv);
        return rv;
    }

    @Test
    public void showsAllowedAudioTypesAndEditableDialInCountries() {
        PTApp.getInstance().setCurrentUserProfile(
                new PTUserProfile(false, false, false, new MeetingInfoProtos.AvailableDialinCountry(true)));
        AudioOptionParcelItem option = new AudioOptionParcelItem();
        // The selected type indexes the header list VoIP, telephony, both, so 1 selects telephony
        // and shows the country rows.
        option.setSelectedAudioType(1);
        option.setAllDialInCountries(Arrays.asList("US", "DE", "FR"));
        option.setSelectedDialInCountries(new ArrayList<>(Arrays.asList("US", "DE")));
        ZMActivity activity = Robolectric.buildActivity(ZMActivity.class).setup().get();
        AudioOptionAdapter adapter = new AudioOptionAdapter(activity, option);
        RecyclerView rv = show(activity, adapter);

        // Two of the three countries are selected, giving header, US, DE and footer.
        assertEquals("header, two countries, footer", 4, adapter.getItemCount());
        AudioOptionAdapter.AudioTypeViewHolder header =
                (AudioOptionAdapter.AudioTypeViewHolder) rv.findViewHolderForAdapterPosition(0);
        assertEquals("VoIP, telephony, both", 3, header.optionAdapter.getItemCount());
        assertTrue(header.optionAdapter.getItem(1).isSelected());
        // Position 2 is the second selected country, and DE is expected to show by its display
        // name.
        assertEquals("Germany", ((TextView) rv.findViewHolderForAdapterPosition(2).itemView).getText().toString());

        assertTrue(adapter.isItemViewSwipeEnabled());
        // Dismissing position 1 removes the first country row, US, and leaves only DE shown;
        // swiping is then disabled so at least one country always remains.
        adapter.onItemDismiss(1, 0);
        assertEquals(Arrays.asList("DE"), option.getShowSelectedDialInCountries());
        assertFalse("the last country cannot be swiped away", adapter.isItemViewSwipeEnabled());
        layout(rv);

        // With one country left, the footer has moved up to position 2.
        View footer = rv.findViewHolderForAdapterPosition(2).itemView;
        footer.findViewById(R.id.optionIncludeTollFree).performClick();
        assertTrue(option.isIncludeTollFree());
        footer.findViewById(R.id.txtEditCountry).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        SelectDialInCountryFragment picker = (SelectDialInCountryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SelectDialInCountryFragment.class.getName());
        List<SelectDialInCountryFragment.DialInCountry> offered = (List<SelectDialInCountryFragment.DialInCountry>)
                picker.getArguments().getSerializable(SelectDialInCountryFragment.ARG_COUNTRIES);
        assertEquals(3, offered.size());
        assertTrue(offered.get(1).selected);
        assertFalse(offered.get(2).selected);

        // After this call FR is expected to be the only selected and shown country.
        adapter.updateSelectedCountries(Arrays.asList("FR"), Arrays.asList("DE"));
        assertEquals(Arrays.asList("FR"), adapter.getSelectedCountries());
        assertEquals(Arrays.asList("FR"), option.getShowSelectedDialInCountries());
        layout(rv);

        // choosing VoIP leaves nothing to dial in to
        tap(header.optionRecycler, header.optionRecycler.getChildAt(0));
        // Choosing VoIP shrinks the list to the header alone, and the next layout hides the
        // header's description.
        assertEquals(0, option.getSelectedAudioType());
        assertEquals(1, adapter.getItemCount());
        layout(rv);
        assertEquals(View.GONE, header.descriptionView.getVisibility());
    }

    @Test
    public void choosingTelephonyAddsEachCountryOnceAndFollowsTheProfilesTollFreeSetting() {
        PTApp.getInstance().setCurrentUserProfile(
                new PTUserProfile(false, false, false, new MeetingInfoProtos.AvailableDialinCountry(false)));
        AudioOptionParcelItem option = new AudioOptionParcelItem();
        // Starting on VoIP means the selected countries are stored but not shown.
        option.setSelectedAudioType(0);
        option.setSelectedDialInCountries(new ArrayList<>(Arrays.asList("US", "DE")));
        ZMActivity activity = Robolectric.buildActivity(ZMActivity.class).setup().get();
        AudioOptionAdapter adapter = new AudioOptionAdapter(activity, option);
        RecyclerView rv = show(activity, adapter);
        assertEquals("VoIP: the header alone", 1, adapter.getItemCount());

        AudioOptionAdapter.AudioTypeViewHolder header =
                (AudioOptionAdapter.AudioTypeViewHolder) rv.findViewHolderForAdapterPosition(0);
        // Tapping the second type, telephony, brings back the two stored countries in their
        // original order, each once.
        tap(header.optionRecycler, header.optionRecycler.getChildAt(1));
        assertEquals(1, option.getSelectedAudioType());
        assertEquals(Arrays.asList("US", "DE"), adapter.getSelectedCountries());
        assertEquals("header, two countries, footer", 4, adapter.getItemCount());
        layout(rv);
        // The footer is at position 3, after the header and two countries.
        View footer = rv.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("the profile hides toll-free numbers", View.GONE,
                footer.findViewById(R.id.optionIncludeTollFree).getVisibility());
    }
}
