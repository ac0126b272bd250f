/*
 * Robolectric tests of guide steps from GuideView.Builder, attached to a 100x50 target in a bare
 * activity, and of GuideHelper's once-only flags. A shared callback checks the target and records
 * each dismissal as previous, close or next, and the tests compare that list. show idles the main
 * looper so that work posted by show() has run first.
 */
package com.alnero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alnero.callback.GuideCallback;
import com.alnero.layout.ClickArea;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideViewTest {
  private Activity activity;
  private View target;
  private final List<String> dismissals = new ArrayList<>();
  private final GuideCallback callback = new GuideCallback() {
    @Override
    public void onDismiss(View targetView, boolean isPreviousClicked, boolean isCloseClicked) {
      // Identity, not equals: the step must report the very view it was built on.
      assertTrue(targetView == target);
      dismissals.add(isPreviousClicked ? "previous" : isCloseClicked ? "close" : "next");
    }
  };

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout content = new FrameLayout(activity);
    target = new View(activity);
    content.addView(target, 100, 50);
    activity.setContentView(content);
  }

  private GuideView show(ClickArea clickArea) {
    GuideView step = new GuideView.Builder(activity).setContentText("step").setClickArea(clickArea)
        .setTargetView(target).setCallback(callback).build();
    step.show();
    shadowOf(Looper.getMainLooper()).idle();
    return step;
  }

  /**
   * Finds the control by its visible text and clicks the first match; a missing label fails with
   * IndexOutOfBoundsException.
   */
  private void click(GuideView step, String label) {
    ArrayList<View> found = new ArrayList<>();
    step.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
    found.get(0).performClick();
  }

  @Test
  public void eachControlEndsTheStepOnceAndSaysHow() {
    GuideView step = show(null);
    click(step, "Previous");
    assertNull(step.getParent());
    // The step is already detached, so this click must not add a second dismissal, as the final
    // list shows.
    click(step, "Close");
    step = show(null);
    click(step, "Close");
    step = show(null);
    click(step, "Next");
    assertEquals(List.of("previous", "close", "next"), dismissals);
  }

  @Test
  public void tapOutsideTheTextIsNextOnlyForClickAreaAnywhere() {
    GuideView step = show(null);
    step.performClick();
    assertTrue(dismissals.isEmpty());
    assertTrue(step.getParent() instanceof ViewGroup);
    // ClickArea.anywhere makes the same tap count as Next.
    step = show(ClickArea.anywhere);
    step.performClick();
    assertEquals(List.of("next"), dismissals);
  }

  @Test
  public void noStepWithoutATarget() {
    // Without a target view, build gives null instead of a step.
    assertNull(new GuideView.Builder(activity).setContentText("step").build());
  }

  @Test
  public void guidesAreShownOncePerInstall() {
    GuideHelper helper = new GuideHelper(activity);
    assertTrue(helper.shouldShowLibraryGuide());
    helper.markLibraryGuideShown();
    // A new helper on the same activity sees the mark, so the flag is stored outside the instance;
    // the drawer flag stays separate from it.
    GuideHelper later = new GuideHelper(activity);
    assertFalse(later.shouldShowLibraryGuide());
    assertTrue(later.shouldShowDrawerGuide());
    later.markDrawerGuideShown();
    assertFalse(new GuideHelper(activity).shouldShowDrawerGuide());
  }
}
