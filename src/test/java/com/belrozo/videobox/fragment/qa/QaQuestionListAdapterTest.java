/*
 * Renders Q&A rows from the list helper through the question list adapter inside a real
 * RecyclerView, then reads the bound views by adapter position. show() and relayout() measure and
 * lay out the view at 1000 by 20000 pixels, so every row of these short lists is bound at once.
 * Child clicks go to one listener that receives the clicked view and its position. Feedback
 * expansion is toggled on the adapter, and rows only reflect it after notifyDataSetChanged and
 * another layout.
 */
package com.belrozo.videobox.fragment.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.qa.ZoomQAAnswer;
import com.belrozo.videobox.confapp.qa.ZoomQAComponent;
import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;
import com.belrozo.videobox.fragment.qa.item.BaseQuestionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.zoom.app.R;

@RunWith(RobolectricTestRunner.class)
public class QaQuestionListAdapterTest {
  /**
   * Set by show() and reused by relayout() and row(), so show() must run first.
   */
  private RecyclerView recyclerView;

  /**
   * Clears the component and permissions that each test installs itself, so they do not leak into
   * other tests.
   */
  @After
  public void tearDown() {
    ConfMgr.getInstance().setQAComponent(null);
    ConfMgr.getInstance().setAttendeeQAPermissions(false, false, false);
  }

  private void show(QaQuestionListAdapter adapter) {
    recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    recyclerView.setAdapter(adapter);
    relayout();
  }

  private void relayout() {
    // EXACTLY specs fix the size whatever the content, and the tall height keeps every row laid
    // out instead of off screen.
    recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
    recyclerView.layout(0, 0, 1000, 20000);
  }

  private View row(int position) {
    // findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
    // throws NullPointerException in that case.
    return recyclerView.findViewHolderForAdapterPosition(position).itemView;
  }

  private String text(int position, int id) {
    return ((TextView) row(position).findViewById(id)).getText().toString();
  }

  @Test
  public void bindsEveryRowTypeAndReportsClicks() {
    ZoomQAComponent qa = new ZoomQAComponent();
    qa.setMyJID("me");
    qa.setUserName("ann", "Ann");
    ConfMgr.getInstance().setQAComponent(qa);
    ConfMgr.getInstance().setAttendeeQAPermissions(true, true, true);
    // q1 gets two answers from bob plus my own answer, 4 upvotes, and live answering by me; q2
    // gets live answering set with false and ann.
    ZoomQAQuestion q = QaListHelperTest.question(qa, "q1", "ann", 2);
    q.addAnswer(new ZoomQAAnswer("mine", "me", "My answer"));
    q.setUpvotes(4, true);
    q.setLiveAnswering(true, "me");
    ZoomQAQuestion q2 = QaListHelperTest.question(qa, "q2", "ann", 0);
    q2.setLiveAnswering(false, "ann");

    // The attendee list (mode ordinal 0) and the open tab are joined so that one adapter covers
    // every row type. Positions index this combined list: for example, 3 is q1's toggle row in the
    // first part and 11 is q1's toggle in the open-tab part.
    List<BaseQuestionItem> items = new ArrayList<>(QaListHelper.getAttendeeQuestionList(0, new HashMap<>()));
    items.addAll(QaListHelper.getTabQuestionList(QaListMode.MODE_OPEN_QUESTIONS.ordinal(), new HashMap<>()));
    assertEquals("1,3,3,4,5,1,2,4,1,3,3,7,8,5,1,2,6", QaListHelperTest.types(items));
    // The adapter is given the open-tab mode even though the list also holds attendee rows; the
    // last argument is false.
    QaQuestionListAdapter adapter = new QaQuestionListAdapter(items, QaListMode.MODE_OPEN_QUESTIONS.ordinal(), false);
    List<String> clicks = new ArrayList<>();
    adapter.setOnItemChildClickListener((a, view, position) ->
        clicks.add(view.getResources().getResourceEntryName(view.getId()) + "@" + position));
    show(adapter);

    assertEquals("Question q1", text(0, R.id.txtQuestion));
    assertEquals("Ann", text(0, R.id.txtQuestionName));
    assertEquals("4", text(0, R.id.txtUpVoteCount));
    assertEquals("Answer 0", text(1, R.id.txtAnswer));
    // q1 has three answers but only two answer rows, so the toggle offers all 3.
    assertEquals("Show all 3 answers", text(3, R.id.txtMoreFeedback));
    assertEquals("Answering live: Ann", text(6, R.id.txtLivingAnswerDesc));
    // My own id shows as "You" in the waiting row.
    assertEquals("Answering live: You", text(12, R.id.txtWaitingLiveAnswer));
    assertEquals(View.GONE, row(16).findViewById(R.id.txtNegative).getVisibility());

    row(0).findViewById(R.id.llUpvote).performClick();
    row(11).findViewById(R.id.plMoreFeedback).performClick();
    row(7).findViewById(R.id.txtPositive).performClick();
    // Clicks are reported in order as the child's resource entry name and the adapter position.
    assertEquals("[llUpvote@0, plMoreFeedback@11, txtPositive@7]", clicks.toString());

    // the expanded state belongs to the question, so both of q1's toggles flip
    adapter.toggleFeedbackExpanded(11);
    adapter.notifyDataSetChanged();
    relayout();
    // Both of q1's toggle rows now read "Collapse", while q2's row at position 7 shows no toggle.
    assertEquals("Collapse", text(11, R.id.txtMoreFeedback));
    assertEquals("Collapse", text(3, R.id.txtMoreFeedback));
    assertEquals(View.GONE, row(7).findViewById(R.id.plMoreFeedback).getVisibility());
  }

  @Test
  public void dismissedModeGreysOutUpvotesAndHidesActions() {
    ZoomQAComponent qa = new ZoomQAComponent();
    ConfMgr.getInstance().setQAComponent(qa);
    // The third permission is off for this test.
    ConfMgr.getInstance().setAttendeeQAPermissions(true, true, false);
    QaListHelperTest.question(qa, "q1", "ann", 0).setMarkedAsDismissed(true);
    List<BaseQuestionItem> items = QaListHelper.getTabQuestionList(QaListMode.MODE_DISMISSED_QUESTIONS.ordinal(),
        new HashMap<>());
    // A done item for the same question is added by hand so that its row is also bound in
    // dismissed mode.
    items.add(new com.belrozo.videobox.fragment.qa.item.DoneQuestionItem("q1", qa.getQuestionAt(0)));
    show(new QaQuestionListAdapter(items, QaListMode.MODE_DISMISSED_QUESTIONS.ordinal(), false));

    View upvote = row(0).findViewById(R.id.llUpvote);
    // Disabled and without a listener, the upvote control neither looks active nor reacts to a
    // tap.
    assertFalse(upvote.isEnabled());
    assertFalse(upvote.hasOnClickListeners());
    // The appended row hides its action button in dismissed mode.
    assertEquals(View.GONE, row(1).findViewById(R.id.txtPositive).getVisibility());
  }
}
