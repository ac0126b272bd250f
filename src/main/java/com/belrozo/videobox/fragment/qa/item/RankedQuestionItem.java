/*
 * A Q&A row of item type 7 that carries a score. The score is left out of the inherited equals and
 * hashCode, so rows that differ only in score compare equal.
 */
package com.belrozo.videobox.fragment.qa.item;

import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;

public class RankedQuestionItem extends BaseQuestionItem {

  private int score;

  public RankedQuestionItem(String text, ZoomQAQuestion question, int score) {
    super(text, question);
    mType = 7;
    this.score = score;
  }

  public int getScore() {
    return score;
  }
}
