/*
 * Builds the flat lists of row items that a Q&A screen shows, reading the questions and answers
 * from the conference's Q&A component held by the ConfMgr singleton. The attendee and tab entry
 * points pick a question source from the mode, skip null questions and those in state 3 or 4, and
 * hand each remaining question to one of two builders. Each builder appends the question row, an
 * optional live answer row, up to two text answers (more if highlighted), then summary or status
 * rows and a divider. dropTrailingDivider then trims the final row. The remaining helpers answer
 * permission, state and count queries for the same component, and compute a column width.
 */
package com.belrozo.videobox.fragment.qa;

import android.content.Context;

import androidx.annotation.NonNull;

import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.qa.ZoomQAAnswer;
import com.belrozo.videobox.confapp.qa.ZoomQAComponent;
import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;
import com.belrozo.videobox.fragment.qa.item.BaseQuestionItem;
import com.belrozo.videobox.fragment.qa.item.ClosedQuestionItem;
import com.belrozo.videobox.fragment.qa.item.DoneQuestionItem;
import com.belrozo.videobox.fragment.qa.item.IndexedQuestionItem;
import com.belrozo.videobox.fragment.qa.item.OpenQuestionItem;
import com.belrozo.videobox.fragment.qa.item.PendingQuestionItem;
import com.belrozo.videobox.fragment.qa.item.RankedQuestionItem;
import com.belrozo.videobox.fragment.qa.item.StatusQuestionItem;
import com.belrozo.videobox.fragment.qa.item.UnansweredQuestionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.zoom.androidlib.util.StringUtil;
import us.zoom.androidlib.util.UIUtil;
import us.zoom.resources.R;

/**
 * A helper class for Q&A
 *
 */
public class QaListHelper {

   
    /**
     * True only when the conference allows attendees both to view all questions and to upvote; the
     * flags are read afresh on every call.
     */
    public static boolean canViewAllAndUpvote(){
        ConfMgr confMgr = ConfMgr.getInstance();
        return confMgr.isAllowAttendeeViewAllQuestion() && confMgr.isAllowAttendeeUpvoteQuestion();
    }

    /**
     * Same check as above with answering in place of upvoting; addQuestionEntries calls it to
     * decide whether an attendee row gets a status item.
     */
    public static boolean canViewAllAndAnswer(){
        ConfMgr confMgr = ConfMgr.getInstance();
        return confMgr.isAllowAttendeeViewAllQuestion() && confMgr.isAllowAttendeeAnswerQuestion();
    }
    /**
     * Get the names of the live answers to a question
     */
    public static String getLiveAnsweringNames(@NonNull Context context, @NonNull ZoomQAQuestion question) {
        // Returns null rather than an empty string when there is no Q&A component, so callers must
        // handle both.
        ZoomQAComponent qaComponent = ConfMgr.getInstance().getQAComponent();
        if (qaComponent == null) {
            return null;
        }
        StringBuffer names = new StringBuffer();

        // live answer is me
        if (question.amILiveAnswering()) {
            String myName = context.getString(R.string.zm_lbl_content_you);
            names.append(myName);
        }

        // other attendee is answering questions
        int liveAnsweringCount = question.getLiveAnsweringCount();
        if (liveAnsweringCount > 0){
            for(int i=0; i< liveAnsweringCount; i++){
                // Entries for myself are skipped here because the "you" label already covers them.
                // Names that come back empty are dropped without adding a comma.
                String jid = question.getLiveAnsweringJIDAt(i);
                if (!qaComponent.isJIDMyself(jid)){
                    String name = qaComponent.getUserNameByJID(jid);
                    if (!StringUtil.isEmptyOrNull(name)) {
                        if (names.length() > 0) {
                            names.append(",");
                        }
                        names.append(name);
                    }
                }
            }
        }
        return names.toString();
    }

    /**
     * get the question list for attendee mode
     */
    public static List<BaseQuestionItem> getAttendeeQuestionList(int mode, @NonNull HashMap<String /* item id */, String> highlightMap) {
        // Returns null when there is no component. A mode that matches neither attendee branch
        // yields an empty list.
        ZoomQAComponent qaComponent = ConfMgr.getInstance().getQAComponent();
        if (qaComponent == null) {
            return null;
        }
        List<BaseQuestionItem> itemList = new ArrayList<>();
        // Modes are compared with QaListMode ordinals, so the int a caller passes must be an
        // ordinal, and reordering that enum changes which branch runs.
        if (mode == QaListMode.MODE_ATTENDEE_ALL_QUESTIONS.ordinal()) {
            int questionCount = qaComponent.getQuestionCount();
            for (int i = 0; i < questionCount; i++) {
                ZoomQAQuestion question = qaComponent.getQuestionAt(i);
                if (question != null) {
                    int state = question.getState();
                    // Questions in state 3 or 4 are left out of the list, but the loop index still
                    // advances. That is why a divider can end up last.
                    if (state == 3 || state == 4) {
                        continue;
                    }
                    String itemId = question.getItemID();
                    // Only the keys of highlightMap are read. A question whose item id is null is
                    // never treated as highlighted.
                    boolean atHighLightMap = itemId != null && highlightMap.containsKey(itemId);
                    // The last index gets no trailing divider item; nor does the last question
                    // shown when a later one is skipped (see dropTrailingDivider).
                    addQuestionEntries(itemList, question, atHighLightMap,  i != questionCount -1);
                }
            }
        } else if (mode == QaListMode.MODE_ATTENDEE_MY_QUESTIONS.ordinal()) {
            // Uses the same filtering and divider rule as the all-questions branch, applied to my
            // questions only.
            int myQuestionCount = qaComponent.getMyQuestionCount();
            for (int i = 0; i < myQuestionCount; i++) {
                ZoomQAQuestion question = qaComponent.getMyQuestionAt(i);
                if (question != null) {
                    int state = question.getState();
                    if (state == 3 || state == 4) {
                        continue;
                    }
                    String itemId = question.getItemID();
                    boolean atHighLightMap = itemId != null && highlightMap.containsKey(itemId);
                    addQuestionEntries(itemList, question, atHighLightMap, i != myQuestionCount -1);
                }
            }
        }
        dropTrailingDivider(itemList);
        return itemList;
    }

    /**
     * The questions skipped after the last one shown leave its divider at the end; it goes.
     */
    private static void dropTrailingDivider(@NonNull List<BaseQuestionItem> itemList) {
        // Only the final row is checked. It is removed when its item type is 5, so an empty list
        // is left untouched.
        int last = itemList.size() - 1;
        if (last >= 0 && itemList.get(last).getItemType() == 5) {
            itemList.remove(last);
        }
    }

    /**
     * add question item, answers item,  to the item list
     */
    private static void addQuestionEntries(@NonNull List<BaseQuestionItem> itemList,
                                           @NonNull ZoomQAQuestion question,
                                           boolean atHighLightMap,
                                           boolean showDivider) {

        // question item
        PendingQuestionItem questionItem = new PendingQuestionItem(question.getItemID(), question);
        itemList.add(questionItem);

        // Read once and used by both status-item checks below, so a dismissed question never gets
        // the attendee status row.
        boolean isDismissed = question.isMarkedAsDismissed();

        // unanswered
        if (shouldShowLiveAnswerItem(question)) {
            UnansweredQuestionItem unansweredQuestionItem = new UnansweredQuestionItem(question.getItemID(), question);
            itemList.add(unansweredQuestionItem);
        }

        boolean exceedMaxAnswer = false;
        int answerNum = 0;

        // text answers
        int answerCount = question.getAnswerCount();
        // Non-live answers are numbered from 1, and the first two are always shown. Example:
        // answers [text, live, text, text] give rows for indices 0 and 2. Index 3 is shown only
        // when highlighted. Either way, exceedMaxAnswer becomes true and answerNum ends at 3.
        if (answerCount > 0 ) {
            for (int i = 0; i < answerCount; i++) {
                ZoomQAAnswer answer = question.getAnswerAt(i);
                if (answer != null) {
                    //skip live answer
                    if (answer.isLiveAnswer()) {
                        continue;
                    }
                    answerNum++;
                    //not show answer if answer number more than 2 and not in highlight map
                    if (answerNum > 2) {
                        exceedMaxAnswer = true;
                        if (!atHighLightMap) {
                            continue;
                        }
                    }
                    // i is the position in the full answer list, live answers included, not the
                    // running count of shown answers.
                    IndexedQuestionItem item = new IndexedQuestionItem(question.getItemID(), question, i );
                    itemList.add(item);
                }
            }
            // status item
            if (exceedMaxAnswer || (canViewAllAndAnswer() && !isDismissed)) {
                StatusQuestionItem summaryItem = new StatusQuestionItem(question.getItemID(), question, exceedMaxAnswer, answerNum);
                itemList.add(summaryItem);
            }
        } else {
            if (canViewAllAndAnswer() && !isDismissed){
                // With no answers at all, the status row is added only under the permission check,
                // with fixed arguments false and 1.
                StatusQuestionItem summaryItem = new StatusQuestionItem(question.getItemID(), question, false, 1);
                itemList.add(summaryItem);
            }
        }

        // hr item
        if (showDivider) {
            // Every row of one question shares that question's item id, so the id alone does not
            // identify a single row.
            OpenQuestionItem dividerItem = new OpenQuestionItem(question.getItemID(), question);
            itemList.add(dividerItem);
        }

    }

    /**
     * add question item, answers item, rank item, status item, hr item to the item list
     */
    private static void addQuestionEntriesWithSummary(@NonNull List<BaseQuestionItem> itemList,
                                                      @NonNull ZoomQAQuestion question,
                                                      boolean atHighLightMap,
                                                      boolean showDivider,
                                                      boolean isInDismissTab) {


        // question item
        PendingQuestionItem questionItem = new PendingQuestionItem(question.getItemID(), question);
        // Uses the same answer cap and highlight rule as addQuestionEntries. The difference is
        // that this method adds a rank row instead of a permission-gated status row, then a closed
        // or done row.
        itemList.add(questionItem);


        // unanswered
        if (shouldShowLiveAnswerItem(question)) {
            UnansweredQuestionItem unansweredQuestionItem = new UnansweredQuestionItem(question.getItemID(), question);
            itemList.add(unansweredQuestionItem);
        }

        int answerCount = question.getAnswerCount();
        int answerNumber = 0;
        boolean exceedMaxAnswer = false;

        // text answers
        if (answerCount > 0) {
            for (int i = 0; i < answerCount; i++) {
                ZoomQAAnswer answer = question.getAnswerAt(i);
                if (answer != null) {
                    //skip live answer
                    if (answer.isLiveAnswer()) {
                        continue;
                    }
                    answerNumber++;
                    //not show answer if answer number more than 2 and not in highlight map
                    if (answerNumber > 2) {
                        exceedMaxAnswer = true;
                        if (!atHighLightMap) {
                            continue;
                        }
                    }
                    IndexedQuestionItem item = new IndexedQuestionItem(question.getItemID(), question, i);
                    itemList.add(item);

                }
            }
        }

        // rank item
        if (exceedMaxAnswer) {
            // Added only when there are more than two non-live answers, and it carries the full
            // count. With exactly two, no rank row appears.
            RankedQuestionItem rankedQuestionItem = new RankedQuestionItem(question.getItemID(), question, answerNumber);
            itemList.add(rankedQuestionItem);
        }

        // status item or actionable item
        if (isLiveAnsweringOnly(question) && !isInDismissTab) {
            ClosedQuestionItem statusItem = new ClosedQuestionItem(question.getItemID(), question);
            itemList.add(statusItem);
        } else if (!isInDismissTab){
            DoneQuestionItem statusItem = new DoneQuestionItem(question.getItemID(), question);
            itemList.add(statusItem);
        }

        // hr item
        if (showDivider) {
            OpenQuestionItem dividerItem = new OpenQuestionItem(question.getItemID(), question);
            itemList.add(dividerItem);
        }
    }

    /**
     * return true if I am live answering the question and it has no live answers yet
     */
    public static boolean isLiveAnsweringOnly(@NonNull ZoomQAQuestion question) {
        return !question.hasLiveAnswers() && question.amILiveAnswering();
    }

    /**
     * get the question list for tab panel
     */
    public static List<BaseQuestionItem> getTabQuestionList(int mode, @NonNull HashMap<String /* item id */, String> highlightMap) {
        // Builds the open, answered and dismissed tabs with the same null return, state filter and
        // divider handling as the attendee list. Only the dismissed branch passes true for
        // isInDismissTab.
        ZoomQAComponent qaComponent = ConfMgr.getInstance().getQAComponent();
        if (qaComponent == null) {
            return null;
        }
        List<BaseQuestionItem> itemList = new ArrayList<>();
        if (mode == QaListMode.MODE_OPEN_QUESTIONS.ordinal()) {
            int openQuesCount = qaComponent.getOpenQuestionCount();
            for (int i = 0; i < openQuesCount; i++) {
                ZoomQAQuestion question = qaComponent.getOpenQuestionAt(i);
                if (question != null) {
                    int state = question.getState();
                    if (state == 3 || state == 4) {
                        continue;
                    }
                    String itemId = question.getItemID();
                    boolean atHighLightMap = itemId != null && highlightMap.containsKey(itemId);
                    addQuestionEntriesWithSummary(itemList, question, atHighLightMap, i != openQuesCount -1, false);
                }
            }
        } else if (mode == QaListMode.MODE_ANSWERED_QUESTIONS.ordinal()) {
            int answeredQuesCount = qaComponent.getAnsweredQuestionCount();
            for (int i = 0; i < answeredQuesCount; i++) {
                ZoomQAQuestion question = qaComponent.getAnsweredQuestionAt(i);
                if (question != null) {
                    int state = question.getState();
                    if (state == 3 || state == 4) {
                        continue;
                    }
                    String itemId = question.getItemID();
                    boolean atHighLightMap = itemId != null && highlightMap.containsKey(itemId);
                    addQuestionEntriesWithSummary(itemList, question, atHighLightMap, i != answeredQuesCount -1, false);
                }
            }
        } else if (mode == QaListMode.MODE_DISMISSED_QUESTIONS.ordinal()) {
            int dismissQuesCount = qaComponent.getDismissedQuestionCount();
            for (int i = 0; i < dismissQuesCount; i++) {
                ZoomQAQuestion question = qaComponent.getDismissedQuestionAt(i);
                if (question != null) {
                    int state = question.getState();
                    if (state == 3 || state == 4) {
                        continue;
                    }
                    String itemId = question.getItemID();
                    boolean atHighLightMap = itemId != null && highlightMap.containsKey(itemId);
                    addQuestionEntriesWithSummary(itemList, question, atHighLightMap, i != dismissQuesCount -1, true);
                }
            }
        }
        dropTrailingDivider(itemList);
        return itemList;
    }

    /**
     * return true if the question shows unanswered or live answer item
     */
    public static boolean shouldShowLiveAnswerItem(@NonNull ZoomQAQuestion question) {
        return question.hasLiveAnswers()
                //others are live answering, show unanswered
                || (!question.amILiveAnswering() && question.getLiveAnsweringCount() > 0)
                //I am answering together with others
                || (question.amILiveAnswering() && question.getLiveAnsweringCount() > 1);
    }

    /**
     * return true if the question is resolved
     * */
    public static boolean isResolved(@NonNull ZoomQAQuestion question) {
        // Any live answering in progress counts as resolved. Text answers count only when the
        // question is also marked as answered.
        return (question.hasTextAnswers() && question.isMarkedAsAnswered()) || question.hasLiveAnswers() || question.getLiveAnsweringCount() > 0;
    }

    /**
     * get the question count for the mode
     */
    public static int getQuestionCountByMode(int mode){

        // Returns the raw source counts. These include null questions and those in state 3 or 4,
        // so they can exceed the number of questions the list builders show. An unknown mode falls
        // back to the total count.
        ZoomQAComponent qaComponent = ConfMgr.getInstance().getQAComponent();
        if (qaComponent == null) {
            return 0;
        }
        if (mode == QaListMode.MODE_ATTENDEE_ALL_QUESTIONS.ordinal()) {
            return qaComponent.getQuestionCount();
        } else if( mode == QaListMode.MODE_ATTENDEE_MY_QUESTIONS.ordinal()){
            return qaComponent.getMyQuestionCount();
        } else if( mode == QaListMode.MODE_OPEN_QUESTIONS.ordinal()){
            return qaComponent.getOpenQuestionCount();
        } else if( mode == QaListMode.MODE_ANSWERED_QUESTIONS.ordinal()){
            return qaComponent.getAnsweredQuestionCount();
        } else if( mode == QaListMode.MODE_DISMISSED_QUESTIONS.ordinal()){
            return qaComponent.getDismissedQuestionCount();
        }else {
            return qaComponent.getQuestionCount();

        }
    }


    /**
     * False for an empty or null id, a missing component or an unknown question. Otherwise the
     * result is true only in state 1.
     */
    public static boolean isQuestionOpen(String questionId) {
        if(StringUtil.isEmptyOrNull(questionId)){
            return false;
        }
        ZoomQAComponent qaComponent = ConfMgr.getInstance().getQAComponent();
        if (qaComponent == null) {
            return false;
        }
        ZoomQAQuestion question = qaComponent.getQuestionByID(questionId);
        if (question == null) {
            return false;
        }
        return question.getState() == 1;
    }

    /**
     * Applies the same checks as isQuestionOpen, looking up an answer by its id.
     */
    public static boolean isAnswerOpen(String answerId) {
        if(StringUtil.isEmptyOrNull(answerId)){
            return false;
        }
        ZoomQAComponent qaComponent = ConfMgr.getInstance().getQAComponent();
        if (qaComponent == null) {
            return false;
        }
        ZoomQAAnswer answer = qaComponent.getAnswerByID(answerId);
        if (answer == null) {
            return false;
        }
        return answer.getState() == 1;
    }

    /**
     * compute the item width in dip: min display width divided by column count, minus width / (column count * column count)
     */
    public static int computeItemWidth(Context ctx, int columnCount) {

        // Expects columnCount to be at least 1. Example: a minimum width of 360 with 3 columns
        // gives 120, minus 120/9 = 13 by integer division, so the result is 107.
        int displayWidth = (int)(UIUtil.getDisplayMinWidthInDip(ctx)/columnCount);
        return displayWidth - displayWidth / (columnCount * columnCount);
    }

}
