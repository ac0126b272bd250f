/*
 * A Q&A row with only text and a question, reporting item type 6 through getItemType.
 */
package com.belrozo.videobox.fragment.qa.item;

import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;

public class DoneQuestionItem extends BaseQuestionItem {

  public DoneQuestionItem(String text, ZoomQAQuestion question) {
    super(text, question);
    mType = 6;
  }

}
