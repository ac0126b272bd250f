/*
 * Checks LibrarySlidingTabStrip as created through PagerSlidingTabStrip. A ViewPager with three
 * bare pages and the strip are placed in an activity, and the strip is given tab names and the
 * pager. A tap on a tab is then expected to move the pager, report only that page to the listener
 * the screen set, and swap the text colours between the old and new tabs.
 */
package com.synolix.psacademy.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibrarySlidingTabStripTest {

  @Test
  public void tappingATabShowsItsPageAndTheScreenHearsIt() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ViewPager pager = new ViewPager(activity);
    pager.setId(View.generateViewId());
    // Each page is a bare View added to the container, and isViewFromObject compares identity,
    // which is all the pager needs to manage three pages.
    pager.setAdapter(new PagerAdapter() {
      @Override
      public int getCount() {
        return 3;
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        return view == object;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        View page = new View(container.getContext());
        container.addView(page);
        return page;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
      }
    });
    // Set before the strip is attached, so the strip must read the current page from the pager and
    // mark tab 1 as selected.
    pager.setCurrentItem(1);
    LibrarySlidingTabStrip strip = new PagerSlidingTabStrip(activity);
    LinearLayout root = new LinearLayout(activity);
    root.setOrientation(LinearLayout.VERTICAL);
    root.addView(strip, ViewGroup.LayoutParams.MATCH_PARENT, 100);
    root.addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, 400);
    activity.setContentView(root);

    strip.setTabNames(Arrays.asList("E-books", "Videos", "Store"));
    strip.setViewPager(pager);
    final List<Integer> selected = new ArrayList<>();
    // The listener is set on the strip, not the pager, so selections must reach it through the
    // strip.
    strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        selected.add(position);
      }
    });
    // Runs the layout and any posts so the tabs exist and are coloured before they are read.
    shadowOf(Looper.getMainLooper()).idle();

    // The strip's first child holds one TextView per tab, in the order of setTabNames.
    ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
    TextView current = (TextView) tabs.getChildAt(1);
    TextView store = (TextView) tabs.getChildAt(2);
    assertEquals(0xFFFFEB3B, current.getCurrentTextColor());
    store.performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(2, pager.getCurrentItem());
    // Only the tapped page is reported, giving [2]. The selected colour moves to tab 2, and tab 1
    // takes the unselected colour.
    assertEquals(Arrays.asList(2), selected);
    assertEquals(0xFFFFEB3B, store.getCurrentTextColor());
    assertEquals(0xFFE3F2FD, current.getCurrentTextColor());
  }
}
