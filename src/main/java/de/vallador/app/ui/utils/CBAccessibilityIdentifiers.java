/*
 * Groups identifier names as enums nested two levels deep: an outer class for an area, an inner
 * enum for a screen or dialog, and one constant per element. Each enum implements Identifier. Its
 * name and declaring class come from the enum itself, so the default method builds the dotted path
 * from the class nesting alone.
 */
package de.vallador.app.ui.utils;

/**
 * Test tags and accessibility identifiers of the Compose screens, grouped by screen. Each entry's
 * full identifier is its path, e.g. "Login.MainScreen.LOGO_IMAGE".
 */
public final class CBAccessibilityIdentifiers {

    /**
     * The private constructor means the class serves only as a namespace.
     */
    private CBAccessibilityIdentifiers() {
    }

    /**
     * Declares name() and getDeclaringClass() with the signatures every enum already has, so
     * implementing enums need no code of their own.
     */
    interface Identifier {
        String name();

        Class<?> getDeclaringClass();

        default String getFullIdentifier() {
            Class<?> screen = getDeclaringClass();
            // getEnclosingClass is null for an enum that is not nested, so implementers must sit
            // inside an outer class. For example, General.Items.WEB_VIEW gives
            // "General.Items.WEB_VIEW".
            return screen.getEnclosingClass().getSimpleName() + "." + screen.getSimpleName() + "." + name();
        }
    }

    public static final class General {
        public enum MenuItems implements Identifier {
            HOME_BUTTON, NEARBY_BUTTON, CATEGORIES_BUTTON, BOOKMARKS_BUTTON, SEARCH_BUTTON, BACK_BUTTON, PROFILE_BUTTON
        }

        public enum Items implements Identifier {
            WEB_VIEW
        }
    }

    public static final class Login {
        /**
         * Several areas have an enum named MainScreen, so the outer class name in the path keeps
         * their identifiers apart.
         */
        public enum MainScreen implements Identifier {
            LOGO_IMAGE, CBG3_MOBILE_HEADLINE, CBG3_MOBILE_SUBLINE_1, CBG3_MOBILE_SUBLINE_2, WELCOME_TEXT, SUBTITLE_TEXT,
            LOGIN_BUTTON, EMAIL_FIELD, INVALID_INPUT, PASSWORD_FIELD, FORGOT_PASSWORD_BUTTON, FOOTER_TEXT,
            BACK_TO_SELECTION_BUTTON, REGISTER_BUTTON
        }

        public enum ForgotPasswordDialog implements Identifier {
            TITLE, SUBTITLE_1, TOP_BUTTON, BOTTOM_BUTTON
        }

        public enum RegisterDialog implements Identifier {
            TITLE, SUBTITLE, TOP_BUTTON, BOTTOM_BUTTON
        }

        public enum SAMLDialog implements Identifier {
            TITLE, SUBTITLE, TOP_BUTTON, BOTTOM_BUTTON
        }

        public enum LoginIssueDialog implements Identifier {
            TITLE, SUBTITLE, TOP_BUTTON, BOTTOM_BUTTON
        }
    }

    public static final class PlatformSelection {
        public enum MainScreen implements Identifier {
            LOGO_IMAGE, WELCOME_TEXT, SEARCH_FIELD_LABEL, SEARCH_FIELD, SCAN_QR_BUTTON, SEARCH_ITEM_TITLE, SEARCH_ITEM_SUBTITLE
        }

        public enum SearchScreen implements Identifier {
            INITIAL_IMAGE, INITIAL_TEXT, NO_RESULTS_IMAGE, NO_RESULTS_TITLE, NO_RESULTS_TEXT, SEARCH_RESULTS
        }

        public enum FaqScreen implements Identifier {
            TITLE, HEADER, FOOTER
        }
    }

    public static final class OnboardingScreen {
        public enum MainScreen implements Identifier {
            LOGO_IMAGE, TITLE, SUBTITLE, SKIP_BUTTON, TOP_BUTTON
        }
    }

    public static final class PermissionDialog {
        public enum MainScreen implements Identifier {
            TITLE, TEXT, POSITIVE_BUTTON, NEGATIVE_BUTTON
        }
    }

    public static final class Categories {
        public enum MainScreen implements Identifier {
            LIST, CATEGORY, NO_DATA
        }
    }

    public static final class Search {
        public enum MainScreen implements Identifier {
            HISTORY_ITEM, HISTORY_LIST, NO_HISTORY, SEARCH_BAR, SEARCH_RESULT
        }
    }
}
