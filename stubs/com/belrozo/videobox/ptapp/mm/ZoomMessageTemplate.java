package com.belrozo.videobox.ptapp.mm;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the meeting engine's chat message-template table of the native meeting SDK: which
 * card item types, up to which version, this client can show. The host adds the entries.
 */
public class ZoomMessageTemplate {

    // item type -> highest supported version
    private final Map<String, Integer> maxVersions = new HashMap<>();

    public void addSupportedItem(String type, int maxVersion) {
        maxVersions.put(type, maxVersion);
    }

    /**
     * True when the type is known and the version is not newer than the one supported.
     */
    public boolean isSupportItem(String type, int version) {
        Integer max = type == null ? null : maxVersions.get(type);
        return max != null && version <= max;
    }
}
