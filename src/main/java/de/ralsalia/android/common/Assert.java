/*
 * Static guards that check an argument before any state is assigned, as Configuration's
 * constructor does. Each one returns silently or throws with the caller's message.
 */
package de.ralsalia.android.common;

/**
 * Argument checks that throw IllegalArgumentException when they fail.
 */
public final class Assert {

    private Assert() {
    }

    public static void notNull(Object object) {
        notNull(object, "argument cannot be null");
    }

    public static void notNull(Object object, String message) {
        if (object == null) throw new IllegalArgumentException(message);
    }

    public static void notEmpty(String text, String message) {
        // Both null and "" fail, while a string of only spaces passes.
        if (text == null || text.isEmpty()) throw new IllegalArgumentException(message);
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }
}
