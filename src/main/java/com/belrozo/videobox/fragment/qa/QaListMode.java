/*
 * Named Q&A list views; the adapter stores one as its ordinal int.
 */
package com.belrozo.videobox.fragment.qa;

public enum QaListMode {
    MODE_ATTENDEE_ALL_QUESTIONS,

    MODE_ATTENDEE_MY_QUESTIONS,

    MODE_OPEN_QUESTIONS,

    MODE_ANSWERED_QUESTIONS,

    MODE_DISMISSED_QUESTIONS,
}
