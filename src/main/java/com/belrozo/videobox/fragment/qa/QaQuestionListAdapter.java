/*
 * Binds Q&A rows of eight numeric view types to their layouts in a RecyclerView, where each item
 * carries a type and a question. convert reads the question for every row and fills the row by
 * type. The mode ordinal decides whether upvotes and panelist actions are active, and the shared
 * expandedItemIds map decides whether feedback toggles are drawn expanded or collapsed.
 * toggleFeedbackExpanded changes that map without redrawing, so callers refresh afterwards, while
 * notifyQuestionChanged redraws a single question row by id. When stableIds is set, row ids come
 * from item hash codes instead of the base adapter.
 */
package com.belrozo.videobox.fragment.qa;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.qa.ZoomQAAnswer;
import com.belrozo.videobox.confapp.qa.ZoomQAComponent;
import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;
import com.belrozo.videobox.fragment.qa.item.BaseQuestionItem;
import com.belrozo.videobox.fragment.qa.item.IndexedQuestionItem;
import com.belrozo.videobox.fragment.qa.item.RankedQuestionItem;
import com.belrozo.videobox.fragment.qa.item.StatusQuestionItem;
import com.belrozo.videobox.view.AvatarView;

import java.util.HashMap;
import java.util.List;

import us.zoom.androidlib.util.CollectionsUtil;
import us.zoom.androidlib.util.StringUtil;
import us.zoom.androidlib.util.TimeUtil;
import us.zoom.androidlib.widget.recyclerview.ItemViewHolder;
import us.zoom.androidlib.widget.recyclerview.MultiItemAdapter;
import us.zoom.app.R;

public class QaQuestionListAdapter extends MultiItemAdapter<BaseQuestionItem, ItemViewHolder> {

    // item ids of the questions whose feedback list is expanded
    @NonNull
    private HashMap<String, String> expandedItemIds = new HashMap<>();

    /**
     * When true, getItemId builds ids from the item itself, so the RecyclerView can keep row
     * identity across data changes.
     */
    private final boolean stableIds;

    /**
     * Holds an ordinal of QaListMode and is compared against ordinals in convert; the constructor
     * overwrites this default with the caller's value.
     */
    private int mode = QaListMode.MODE_OPEN_QUESTIONS.ordinal();

    /**
     * Fetched once when the adapter is built; if it is null, convert leaves every row unbound.
     */
    @Nullable
    private final ZoomQAComponent qaComponent = ConfMgr.getInstance().getQAComponent();

    /**
     * mode must be a QaListMode ordinal. Each numeric item type is mapped to a layout, and types 4
     * and 7 share the expand/collapse layout but are filled differently in convert.
     */
    public QaQuestionListAdapter(List<BaseQuestionItem> data, int mode, boolean stableIds) {
        super(data);
        this.mode = mode;
        this.stableIds = stableIds;
        addItemType(1, R.layout.zm_qa_list_item_question);
        addItemType(2, R.layout.zm_qa_list_item_live_answer);
        addItemType(3, R.layout.zm_qa_list_item_answer);
        addItemType(4, R.layout.zm_qa_list_item_expand_collapse);
        addItemType(6, R.layout.zm_qa_list_item_panelist_action);
        addItemType(7, R.layout.zm_qa_list_item_expand_collapse);
        addItemType(8, R.layout.zm_qa_list_item_waiting_live_answer);
        addItemType(5, R.layout.zm_qa_list_item_divider);
    }

    /**
     * Returns the field itself rather than a copy, so changes a caller makes alter how feedback
     * toggles are drawn on the next bind.
     */
    @NonNull
    public HashMap<String, String> getExpandedItemIds() {
        return expandedItemIds;
    }

    @Override
    protected void convert(@NonNull ItemViewHolder helper, @NonNull BaseQuestionItem item) {
        if (qaComponent == null) {
            return;
        }
        ZoomQAQuestion question = item.getQuestion();
        if (question == null) {
            return;
        }
        switch (item.getItemType()) {
            // Question row: an anonymous question shows a fixed anonymous label instead of the
            // asker, and a missing sender name becomes a safe string.
            case 1:
                helper.setText(R.id.txtQuestion, question.getText());
                helper.setText(R.id.txtQuestionName, question.isAnonymous()
                        ? mContext.getString(R.string.zm_qa_msg_anonymous_attendee_asked_41047)
                        : StringUtil.safeString(qaComponent.getUserNameByJID(question.getSenderJID())));
                helper.setText(R.id.txtQuestionTime, TimeUtil.formatTime(mContext, question.getTimeStamp()));

                // The upvote block appears only when the helper allows viewing all questions and
                // upvoting; a count of zero hides the number but keeps the button.
                if (QaListHelper.canViewAllAndUpvote()) {
                    int sum = question.getUpvoteNum();
                    helper.setVisible(R.id.txtUpVoteCount, sum != 0);
                    helper.setText(R.id.txtUpVoteCount, String.valueOf(sum));

                    View upvoteView = helper.getView(R.id.llUpvote);
                    boolean isUpvoted = question.isMySelfUpvoted();
                    helper.setGone(R.id.llUpvote, true);
                    // Dismissed questions show a disabled grey upvote and register no click
                    // listener, so upvotes cannot change from that list.
                    if (mode == QaListMode.MODE_DISMISSED_QUESTIONS.ordinal()) {
                        upvoteView.setEnabled(false);
                        helper.setImageResource(R.id.imgUpVote, R.drawable.zm_ic_upvote_disable);
                        helper.setTextColor(R.id.txtUpVoteCount,
                                mContext.getResources().getColor(R.color.zm_status_text_deep_grey));
                    } else {
                        upvoteView.setEnabled(true);
                        helper.setImageResource(R.id.imgUpVote,
                                isUpvoted ? R.drawable.zm_ic_upvote_active : R.drawable.zm_ic_upvote);
                        helper.setTextColor(R.id.txtUpVoteCount, isUpvoted
                                ? mContext.getResources().getColor(R.color.zm_text_light_orange)
                                : mContext.getResources().getColor(R.color.zm_status_text_deep_grey));
                        helper.addOnClickListener(R.id.llUpvote);
                    }
                    // Accessibility text picks one of three strings. For example, a sum of 0 gives
                    // the plain upvote label, a sum of 3 with my own upvote gives the my-upvote
                    // string formatted with 3, and otherwise the others-upvote string is formatted
                    // with the count.
                    String description = sum == 0 ? mContext.getString(R.string.zm_accessibility_upvpote_45121) :
                        mContext.getString(isUpvoted ? R.string.zm_accessibility_my_upvpote_45121
                        : R.string.zm_accessibility_others_upvpote_45121, sum);
                    upvoteView.setContentDescription(description);
                } else {
                    helper.setGone(R.id.llUpvote, false);
                }
                // The divider is hidden when the question is answered only live.
                helper.setGone(R.id.dividerLine, !QaListHelper.isLiveAnsweringOnly(question));
                break;

            case 2:
                // Live-answer status row: if live answers exist and nobody is answering now, it
                // reads as answered; otherwise it names who is answering.
                if (question.hasLiveAnswers()
                        && question.getLiveAnsweringCount() == 0) {
                    helper.setText(R.id.txtLivingAnswerDesc,
                            mContext.getString(R.string.zm_qa_msg_question_ansered_41047));
                } else {
                    String names = QaListHelper.getLiveAnsweringNames(mContext, question);
                    String text = mContext.getString(R.string.zm_qa_msg_waiting_live_answer_41047, names);
                    helper.setText(R.id.txtLivingAnswerDesc, text);
                }
                break;

            case 3:
                // Answer rows are IndexedQuestionItem, and the index picks one answer. An index at
                // or past the answer count leaves the row unbound, for example index 2 on a
                // question with two answers.
                int index = ((IndexedQuestionItem) item).getIndex();
                if (index < question.getAnswerCount()) {
                    ZoomQAAnswer answer = question.getAnswerAt(index);
                    if (answer != null) {
                        String senderJID = answer.getSenderJID();
                        // The viewer's own answers are labelled with the you string; an empty
                        // sender JID never counts as a match.
                        if (!StringUtil.isEmptyOrNull(senderJID) && StringUtil.isSameString(qaComponent.getMyJID(), senderJID)) {
                            helper.setText(R.id.txtAnswerName, mContext.getString(R.string.zm_qa_you));
                        } else {
                            helper.setText(R.id.txtAnswerName, qaComponent.getUserNameByJID(senderJID));
                        }
                        helper.setText(R.id.txtAnswerTime, TimeUtil.formatTime(mContext, answer.getTimeStamp()));
                        helper.setText(R.id.txtAnswer, answer.getText());
                        helper.setGone(R.id.txtPrivateAnswer, answer.isPrivate());

                        AvatarView avatarView = helper.getView(R.id.avatarView);
                        AvatarView.AvatarParams params = new AvatarView.AvatarParams();
                        // Avatar choice, in order: no sender, an unknown user or a view-only user
                        // gets the blank avatar; H.323 and phone-only users get fixed icons;
                        // anyone else gets a name-based avatar with their small picture path.
                        if (!StringUtil.isEmptyOrNull(senderJID)) {
                            CmmUser cmmUser = ConfMgr.getInstance().getUserByQAAttendeeJID(senderJID);
                            if (cmmUser == null || cmmUser.isViewOnlyUser()) {
                                params.setResource(R.drawable.zm_no_avatar, null);
                            } else {
                                if (cmmUser.isH323User()) {
                                    params.setResource(R.drawable.zm_h323_avatar, null);
                                } else if (cmmUser.isPureCallInUser()) {
                                    params.setResource(R.drawable.avatar_phone_green, null);
                                } else {
                                    params
                                            .setName(qaComponent.getUserNameByJID(senderJID), senderJID)
                                            .setPath(cmmUser.getSmallPicPath());
                                }
                            }
                        } else {
                            params.setResource(R.drawable.zm_no_avatar, null);
                        }
                        avatarView.show(params);
                    }
                }
                break;

            case 6:
                // Panelist action row: in the dismissed list both buttons are hidden and no clicks
                // are registered; otherwise the negative button is shown only for unresolved
                // questions.
                if (mode == QaListMode.MODE_DISMISSED_QUESTIONS.ordinal()) {
                    helper.setGone(R.id.txtNegative, false);
                    helper.setGone(R.id.txtPositive, false);
                } else {
                    if (QaListHelper.isResolved(question)) {
                        helper.setGone(R.id.txtNegative, false);
                    } else {
                        helper.setGone(R.id.txtNegative, true);
                    }
                    helper.addOnClickListener(R.id.txtPositive);
                    helper.addOnClickListener(R.id.txtNegative);
                }
                break;

            case 4:
                // The attendee summary row: the answer action while attendees may answer, and the
                // feedback toggle of a type 7 row when the answers were capped.
                StatusQuestionItem statusItem = (StatusQuestionItem) item;
                // A dismissed question offers no answer action even when attendees may answer.
                boolean canAnswer = QaListHelper.canViewAllAndAnswer() && !question.isMarkedAsDismissed();
                helper.setGone(R.id.txtPositive, canAnswer);
                if (canAnswer) {
                    helper.addOnClickListener(R.id.txtPositive);
                }
                helper.setGone(R.id.plMoreFeedback, statusItem.isFlagged());
                // There is no break for flagged items, so they fall through into the type 7 block
                // and also draw the feedback toggle.
                if (!statusItem.isFlagged()) {
                    break;
                }
            case 7:
                // Type 7 items must be RankedQuestionItem, type 4 ones StatusQuestionItem.
                int score = item instanceof RankedQuestionItem ? ((RankedQuestionItem) item).getScore()
                        : ((StatusQuestionItem) item).getScore();
                // Expanded state is looked up by the item's text, and a null text always draws the
                // collapsed form. In that form a score of 5 is shown as the count-feedbacks string
                // formatted with 5.
                boolean isExpanded = false;
                final ImageView imageView = helper.getView(R.id.imgDropdown);
                if (item.getText() != null) {
                    isExpanded = expandedItemIds.containsKey(item.getText());
                }
                if (isExpanded) {
                    imageView.setRotation(180f);
                    helper.setText(R.id.txtMoreFeedback,
                            mContext.getString(R.string.zm_qa_msg_collapse_feedback_41047));
                } else {
                    imageView.setRotation(0f);
                    String name = mContext.getString(R.string.zm_qa_msg_count_feedbacks_41047, score);
                    helper.setText(R.id.txtMoreFeedback, name);
                }
                helper.addOnClickListener(R.id.plMoreFeedback);
                break;

            // Divider rows need no binding.
            case 5:
                break;

            // Row shown while the viewer is the one answering live; it registers a click on the
            // positive button.
            case 8:
                String name = mContext.getString(R.string.zm_qa_you);
                String text = mContext.getString(R.string.zm_qa_msg_waiting_live_answer_41047, name);
                helper.setText(R.id.txtWaitingLiveAnswer, text);
                helper.addOnClickListener(R.id.txtPositive);
                break;
        }
    }

    /**
     * Flips the expanded state only for a type 7 or 4 row whose question has a non-empty item ID.
     * Nothing is redrawn here, so the caller must refresh. position is a data index.
     */
    public void toggleFeedbackExpanded(int position) {
        // Positions at or past the item count are ignored, so an out-of-range position does
        // nothing.
        if (position < getItemCount()) {
            BaseQuestionItem item = getItem(position);
            if (item != null && (item.getItemType() == 7 || item.getItemType() == 4)) {
                ZoomQAQuestion question = item.getQuestion();
                if (question != null) {
                    String itemId = question.getItemID();
                    if (!StringUtil.isEmptyOrNull(itemId)) {
                        // The map is used as a set, storing the id as both key and value.
                        boolean isExpanded = expandedItemIds.containsKey(itemId);
                        if (isExpanded) {
                            expandedItemIds.remove(itemId);
                        } else {
                            expandedItemIds.put(itemId, itemId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans the data list in order and also counts null entries, so index stays a data position.
     * It redraws only the first type 1 row whose text equals questionId, and returns false when
     * the list is empty or no row matches.
     */
    public boolean notifyQuestionChanged(@NonNull String questionId) {
        List<BaseQuestionItem> list = getData();
        if (!CollectionsUtil.isListEmpty(list)) {
            int index = 0;
            for (BaseQuestionItem item : list) {
                if (item == null) {
                    ++index;
                    continue;
                }
                if (item.getItemType() == 1 && questionId.equals(item.getText())) {
                    notifyItemChanged(index);
                    return true;
                }
                ++index;
            }
        }
        return false;
    }

    /**
     * Replaces the whole data set through the base adapter; expandedItemIds is not cleared here.
     */
    public void setItems(List<BaseQuestionItem> items) {
        setNewData(items);
    }

    @Override
    public long getItemId(int position) {
        if (stableIds) {
            int i = position - getHeaderLayoutCount();
            BaseQuestionItem item = getItem(i);
            if (item != null) {
                return item.hashCode();
            }
        }
        return super.getItemId(position);
    }
}
