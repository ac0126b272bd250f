/*
 * Tests the helper that turns the Q&A component held by the conference manager into typed list
 * rows for the attendee and tab modes, along with its permission and state queries. setUp installs
 * a fresh component with my own id and two user names and grants all three attendee permissions.
 * tearDown removes both so that other tests see no Q&A. Row lists are compared as comma-joined
 * item type numbers built by types(), so any change in row order or count shows up as a different
 * string.
 */
package com.belrozo.videobox.fragment.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.qa.ZoomQAAnswer;
import com.belrozo.videobox.confapp.qa.ZoomQAComponent;
import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;
import com.belrozo.videobox.fragment.qa.item.BaseQuestionItem;
import com.belrozo.videobox.fragment.qa.item.IndexedQuestionItem;
import com.belrozo.videobox.fragment.qa.item.RankedQuestionItem;
import com.belrozo.videobox.fragment.qa.item.StatusQuestionItem;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QaListHelperTest {
  /**
   * Modes reach the helper as enum ordinals, not enum values.
   */
  static final int ALL = QaListMode.MODE_ATTENDEE_ALL_QUESTIONS.ordinal();
  static final int MINE = QaListMode.MODE_ATTENDEE_MY_QUESTIONS.ordinal();
  static final int OPEN = QaListMode.MODE_OPEN_QUESTIONS.ordinal();
  static final int ANSWERED = QaListMode.MODE_ANSWERED_QUESTIONS.ordinal();
  static final int DISMISSED = QaListMode.MODE_DISMISSED_QUESTIONS.ordinal();
  /**
   * An empty highlight map means no question is highlighted, so the default answer cap applies.
   */
  private final HashMap<String, String> none = new HashMap<>();
  private ZoomQAComponent qa;

  @Before
  public void setUp() {
    qa = new ZoomQAComponent();
    qa.setMyJID("me");
    qa.setUserName("ann", "Ann");
    qa.setUserName("bob", "Bob");
    ConfMgr.getInstance().setQAComponent(qa);
    // All three attendee permissions are on here; flagsFollowSettingsAndStates shows what turning
    // single flags off changes.
    ConfMgr.getInstance().setAttendeeQAPermissions(true, true, true);
  }

  @After
  public void tearDown() {
    ConfMgr.getInstance().setQAComponent(null);
    ConfMgr.getInstance().setAttendeeQAPermissions(false, false, false);
  }

  /** A question from `from` with `answers` text answers by bob, added to the component. */
  static ZoomQAQuestion question(ZoomQAComponent qa, String id, String from, int answers) {
    ZoomQAQuestion q = new ZoomQAQuestion(id, from, "Question " + id);
    // Every question starts in state 1; tests change the state afterwards to hide or close it.
    q.setState(1);
    for (int i = 0; i < answers; i++) {
      // Answer ids are the question id plus "-a" and the index, for example "q2-a0", which
      // isAnswerOpen looks up later.
      q.addAnswer(new ZoomQAAnswer(id + "-a" + i, "bob", "Answer " + i));
    }
    qa.addQuestion(q);
    return q;
  }

  static String types(List<BaseQuestionItem> items) {
    StringBuilder sb = new StringBuilder();
    for (BaseQuestionItem item : items) {
      // A comma goes before every type except the first, so a single row gives "1" and an empty
      // list gives "".
      sb.append(sb.length() > 0 ? "," : "").append(item.getItemType());
    }
    return sb.toString();
  }

  @Test
  public void buildsTheRowsOfEachMode() {
    ZoomQAQuestion q1 = question(qa, "q1", "ann", 3);
    ZoomQAQuestion q2 = question(qa, "q2", "me", 0);
    // q2 is asked by "me", so it is the only question the MINE mode should keep.
    q2.setLiveAnswering(false, "bob");

    List<BaseQuestionItem> all = QaListHelper.getAttendeeQuestionList(ALL, none);
    // q1: question, 2 of 3 answers, summary, divider; q2: question, live status, summary
    assertEquals("1,3,3,4,5,1,2,4", types(all));
    StatusQuestionItem summary = (StatusQuestionItem) all.get(3);
    assertTrue(summary.isFlagged());
    assertEquals(3, summary.getScore());
    // MINE keeps only q2, with the same three rows it had at the end of the full list.
    assertEquals("1,2,4", types(QaListHelper.getAttendeeQuestionList(MINE, none)));

    // Marking q1 as answered moves it from the open tab to the answered tab, so each tab holds one
    // question and the two counts add up to 2.
    q1.setMarkedAsAnswered(true);
    assertEquals("1,2,6", types(QaListHelper.getTabQuestionList(OPEN, none)));
    List<BaseQuestionItem> answered = QaListHelper.getTabQuestionList(ANSWERED, none);
    assertEquals("1,3,3,7,6", types(answered));
    // The ranked row in the answered tab carries score 3, the same as q1's summary row in the
    // attendee list.
    assertEquals(3, ((RankedQuestionItem) answered.get(3)).getScore());
    assertEquals(2, QaListHelper.getQuestionCountByMode(OPEN) + QaListHelper.getQuestionCountByMode(ANSWERED));

    // Without a component both list builders return null rather than an empty list.
    ConfMgr.getInstance().setQAComponent(null);
    assertNull(QaListHelper.getAttendeeQuestionList(ALL, none));
    assertNull(QaListHelper.getTabQuestionList(OPEN, none));
  }

  @Test
  public void capsAnswersAtTwoUnlessHighlighted() {
    // The live answer is added first and three plain answers follow, so by default only two of
    // those three get answer rows.
    ZoomQAQuestion q = question(qa, "q", "ann", 0);
    ZoomQAAnswer live = new ZoomQAAnswer("live", "bob", "");
    live.setLiveAnswer(true);
    q.addAnswer(live);
    for (int i = 0; i < 3; i++) {
      q.addAnswer(new ZoomQAAnswer("a" + i, "bob", "Answer " + i));
    }
    // the live answer gets the status row, not an answer row
    assertEquals("1,2,3,3,4", types(QaListHelper.getAttendeeQuestionList(ALL, none)));

    HashMap<String, String> highlight = new HashMap<>();
    // An entry keyed by the question id lifts the cap; the key with an empty value is enough to
    // list all three answers.
    highlight.put("q", "");
    List<BaseQuestionItem> rows = QaListHelper.getAttendeeQuestionList(ALL, highlight);
    assertEquals("1,2,3,3,3,4", types(rows));
    // The third answer row carries index 3.
    assertEquals(3, ((IndexedQuestionItem) rows.get(4)).getIndex());
    assertEquals("1,2,3,3,3,7,6", types(QaListHelper.getTabQuestionList(OPEN, highlight)));
  }

  @Test
  public void hidesQuestionsAndRowsByState() {
    question(qa, "q1", "ann", 0);
    question(qa, "q2", "ann", 0).setState(3);
    ZoomQAQuestion dismissed = question(qa, "q3", "ann", 1);
    dismissed.setMarkedAsDismissed(true);
    question(qa, "q4", "ann", 0).setState(4);

    // states 3 and 4 are left out, and no divider ends the list
    assertEquals("1,4,5,1,3", types(QaListHelper.getAttendeeQuestionList(ALL, none)));
    // Only q1 reaches the open tab: q2 and q4 are hidden by their states, and the dismissed q3 is
    // left out.
    assertEquals("1,6", types(QaListHelper.getTabQuestionList(OPEN, none)));
    // the dismissed tab has no action rows
    assertEquals("1,3", types(QaListHelper.getTabQuestionList(DISMISSED, none)));
    // my question only; while I alone answer it live it waits for my answer
    ZoomQAQuestion mine = question(qa, "q5", "me", 0);
    // q5 is mine and is answered live only by me.
    mine.setLiveAnswering(true, "me");
    assertEquals("1,4", types(QaListHelper.getAttendeeQuestionList(MINE, none)));
    // Adding q5 gives the open tab a second question, and q5 ends in its own row type.
    assertEquals("1,6,5,1,8", types(QaListHelper.getTabQuestionList(OPEN, none)));
    // the counts include the hidden questions
    assertEquals(5, QaListHelper.getQuestionCountByMode(ALL));
  }

  @Test
  public void flagsFollowSettingsAndStates() {
    // Upvoting fails without the second flag, and answering fails without the first flag even when
    // the third is set.
    ConfMgr.getInstance().setAttendeeQAPermissions(true, false, true);
    assertFalse(QaListHelper.canViewAllAndUpvote());
    assertTrue(QaListHelper.canViewAllAndAnswer());
    ConfMgr.getInstance().setAttendeeQAPermissions(false, true, true);
    assertFalse(QaListHelper.canViewAllAndAnswer());
    // without the answer setting a plain question has no summary row
    question(qa, "q1", "ann", 0);
    assertEquals("1", types(QaListHelper.getAttendeeQuestionList(ALL, none)));

    ZoomQAQuestion q = question(qa, "q2", "ann", 1);
    // State 2 closes q2 for isQuestionOpen while q1 stays open in state 1; an answer in state 1 is
    // open, and an unknown answer id is not.
    q.setState(2);
    q.getAnswerAt(0).setState(1);
    assertFalse(QaListHelper.isQuestionOpen("q2"));
    assertTrue(QaListHelper.isQuestionOpen("q1"));
    assertTrue(QaListHelper.isAnswerOpen("q2-a0"));
    assertFalse(QaListHelper.isAnswerOpen("nope"));

    // isResolved follows the answered mark, not the question state.
    assertFalse(QaListHelper.isResolved(q));
    q.setMarkedAsAnswered(true);
    assertTrue(QaListHelper.isResolved(q));
    // Names come back in the given order, joined by commas without spaces; my own id shows as
    // "You" and the others use the names set in setUp.
    q.setLiveAnswering(true, "ann", "me", "bob");
    assertEquals("You,Ann,Bob", QaListHelper.getLiveAnsweringNames(RuntimeEnvironment.getApplication(), q));
  }
}
