/*
 * Null-tolerant collection size helper.
 */
package com.lc.baselib.util;

import java.util.Collection;

public class CollectionUtil {

    /**
     * The size, 0 for null.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
