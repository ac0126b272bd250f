/*
 * Serves as the base for Q&A list rows that hold display text, a ZoomQAQuestion and an integer row
 * type, which getItemType reports to a multi-item list. Each subclass sets mType in its
 * constructor after super returns. Equality and hashing use the class, the type and the text but
 * never the question, so rows with the same text and type match even when their questions differ.
 */
package com.belrozo.videobox.fragment.qa.item;

import androidx.annotation.Nullable;

import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;

import us.zoom.androidlib.widget.recyclerview.MultiItemEntity;

public abstract class BaseQuestionItem implements MultiItemEntity {

  private ZoomQAQuestion question;
  private String text;
  // Set by each subclass to identify its row type
  protected int mType;

  public BaseQuestionItem(String text, ZoomQAQuestion question) {
    this.text = text;
    this.question = question;
  }

  public String getText() {
    return text;
  }

  public ZoomQAQuestion getQuestion() {
    return question;
  }

  @Override
  public int getItemType() {
    return mType;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    BaseQuestionItem that = (BaseQuestionItem) o;

    if (mType != that.mType) {
      return false;
    }
    // Two null texts count as equal.
    return text != null ? text.equals(that.text) : that.text == null;
  }

  @Override
  public int hashCode() {
    int result = (text != null ? text.hashCode() : 0);
    result = 31 * result + mType;
    return result;
  }
}
