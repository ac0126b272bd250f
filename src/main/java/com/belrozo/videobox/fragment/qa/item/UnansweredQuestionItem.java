/*
 * A Q&A row with only text and a question, reporting item type 2 through getItemType.
 */
package com.belrozo.videobox.fragment.qa.item;

import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;

public class UnansweredQuestionItem extends BaseQuestionItem {

  public UnansweredQuestionItem(String text, ZoomQAQuestion question) {
    super(text, question);
    mType = 2;
  }

}
