package com.belrozo.videobox.confapp.qa;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Q&A component of the native meeting engine. It holds the questions and user
 * names a caller gives it, in the order given, and sorts them into the engine's views: mine
 * (sent from my JID), open (neither answered nor dismissed), answered and dismissed.
 */
public class ZoomQAComponent {

    private final List<ZoomQAQuestion> questions = new ArrayList<>();
    private final Map<String, String> userNames = new HashMap<>();
    @Nullable
    private String myJID;

    public void addQuestion(ZoomQAQuestion question) {
        questions.add(question);
    }

    public void setUserName(String jid, String name) {
        userNames.put(jid, name);
    }

    @Nullable
    public String getUserNameByJID(String jid) {
        return userNames.get(jid);
    }

    @Nullable
    public String getMyJID() {
        return myJID;
    }

    public void setMyJID(@Nullable String myJID) {
        this.myJID = myJID;
    }

    public boolean isJIDMyself(String jid) {
        return myJID != null && myJID.equals(jid);
    }

    public int getQuestionCount() {
        return questions.size();
    }

    @Nullable
    public ZoomQAQuestion getQuestionAt(int index) {
        return at(questions, index);
    }

    public int getMyQuestionCount() {
        return view(MINE).size();
    }

    @Nullable
    public ZoomQAQuestion getMyQuestionAt(int index) {
        return at(view(MINE), index);
    }

    public int getOpenQuestionCount() {
        return view(OPEN).size();
    }

    @Nullable
    public ZoomQAQuestion getOpenQuestionAt(int index) {
        return at(view(OPEN), index);
    }

    public int getAnsweredQuestionCount() {
        return view(ANSWERED).size();
    }

    @Nullable
    public ZoomQAQuestion getAnsweredQuestionAt(int index) {
        return at(view(ANSWERED), index);
    }

    public int getDismissedQuestionCount() {
        return view(DISMISSED).size();
    }

    @Nullable
    public ZoomQAQuestion getDismissedQuestionAt(int index) {
        return at(view(DISMISSED), index);
    }

    @Nullable
    public ZoomQAQuestion getQuestionByID(String id) {
        for (ZoomQAQuestion question : questions) {
            if (id.equals(question.getItemID())) {
                return question;
            }
        }
        return null;
    }

    @Nullable
    public ZoomQAAnswer getAnswerByID(String id) {
        for (ZoomQAQuestion question : questions) {
            for (int i = 0; i < question.getAnswerCount(); i++) {
                ZoomQAAnswer answer = question.getAnswerAt(i);
                if (answer != null && id.equals(answer.getItemID())) {
                    return answer;
                }
            }
        }
        return null;
    }

    private static final int MINE = 0, OPEN = 1, ANSWERED = 2, DISMISSED = 3;

    private List<ZoomQAQuestion> view(int kind) {
        List<ZoomQAQuestion> list = new ArrayList<>();
        for (ZoomQAQuestion question : questions) {
            boolean in;
            if (kind == MINE) {
                in = isJIDMyself(question.getSenderJID());
            } else if (kind == DISMISSED) {
                in = question.isMarkedAsDismissed();
            } else {
                in = !question.isMarkedAsDismissed() && question.isMarkedAsAnswered() == (kind == ANSWERED);
            }
            if (in) {
                list.add(question);
            }
        }
        return list;
    }

    @Nullable
    private static ZoomQAQuestion at(List<ZoomQAQuestion> list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }
}
