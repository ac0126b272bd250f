package com.belrozo.videobox.messagecard;

/**
 * An item of a message card's result.
 */
public class CardItem {
}
