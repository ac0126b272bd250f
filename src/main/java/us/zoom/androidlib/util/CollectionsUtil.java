/*
 * Null and a collection with no elements both count as empty; isListEmpty just delegates, so the
 * two checks always agree.
 */
package us.zoom.androidlib.util;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe emptiness checks for collections.
 */
public class CollectionsUtil {

    public static boolean isCollectionEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isListEmpty(@Nullable List<?> list) {
        return isCollectionEmpty(list);
    }
}
