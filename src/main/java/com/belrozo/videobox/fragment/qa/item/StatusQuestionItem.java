/*
 * A Q&A row of item type 4 that carries a flagged state and a score. Neither takes part in the
 * inherited equals or hashCode, which compare only the class, the type and the text.
 */
package com.belrozo.videobox.fragment.qa.item;

import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;

public class StatusQuestionItem extends BaseQuestionItem {

  private boolean flagged;
  private int score;

  public StatusQuestionItem(String text, ZoomQAQuestion question, boolean flagged, int score) {
    super(text, question);
    mType = 4;
    this.flagged = flagged;
    this.score = score;
  }

  public boolean isFlagged() {
    return flagged;
  }

  public int getScore() {
    return score;
  }
}
