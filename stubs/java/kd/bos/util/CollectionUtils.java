// Stand-in for the ERP platform's collection utilities: not the platform itself.
package kd.bos.util;

import java.util.Collection;

/** Null-safe emptiness checks. */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
