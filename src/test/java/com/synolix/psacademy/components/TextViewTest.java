/*
 * Checks the app's own TextView with the underline attribute set. It measures and lays the view
 * out at 400 × 60, draws it onto a Canvas whose drawLine records its arguments, and expects a
 * horizontal line that reaches the full width and lies below the baseline but inside the view.
 */
package com.synolix.psacademy.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.synolix.psacademy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextViewTest {

  @Test
  public void theUnderlineRunsLevelBelowTheText() {
    TextView view = new TextView(RuntimeEnvironment.getApplication(),
        Robolectric.buildAttributeSet().addAttribute(R.attr.underline, "true").build());
    view.setText("Physics");
    view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 400, 60);
    float[] line = new float[4];
    // Each drawLine call overwrites the array, so the underline must be the last line the view
    // draws.
    view.draw(new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        line[0] = startX;
        line[1] = startY;
        line[2] = stopX;
        line[3] = stopY;
      }
    });
    // The end x equals the 400-pixel width, and equal start and end y mean the line is level.
    assertEquals(400, line[2], 0);
    assertEquals(line[1], line[3], 0);
    assertTrue(line[1] + " under " + view.getBaseline(), line[1] > view.getBaseline() && line[1] < 60);
  }
}
