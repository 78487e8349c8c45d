/*
 * Static helpers that each walk a list once, in iteration order, and build a new ArrayList or
 * return an element, without modifying the input list themselves.
 */
package de.ralsalia.android.common.util;

import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.function.Function;
import de.ralsalia.android.common.function.Predicate;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

    public static <T, R> List<R> map(List<T> list, Function<T, R> mapping) {
        // Presized to the input size because exactly one mapped value is added per element.
        List<R> result = new ArrayList<>(list.size());
        for (T t : list) {
            result.add(mapping.apply(t));
        }
        return result;
    }

    /**
     * Unlike find, a null list or predicate is not checked up front; a null list throws
     * NullPointerException when the loop starts.
     */
    public static <T> List<T> filter(List<T> list, Predicate<T> filter) {
        List<T> result = new ArrayList<>();
        for (T t : list) {

            if (filter.test(t)) {
                result.add(t);
            }
        }
        return result;
    }

    public static <T> T find(List<T> list, Predicate<T> condition) {
        Assert.notNull(list, "list cannot be null");
        Assert.notNull(condition, "condition cannot be null");

        for (T t : list) {
            if (condition.test(t)) {
                return t;
            }
        }
        // A null result also occurs when a null element matches, so it cannot tell "not found"
        // apart from that case.
        return null;
    }

}
