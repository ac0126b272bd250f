package com.belrozo.videobox.ptapp;

/**
 * Stand-in for the engine's cache of the phone's address book.
 */
public class ABContactsCache {
    /**
     * A phone contact as the cache holds it.
     */
    public static class Contact {
        public String displayName;
        public String normalizedNumber;
        public String sortKey;
    }
}
