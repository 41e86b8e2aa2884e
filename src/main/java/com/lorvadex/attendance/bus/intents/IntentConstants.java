/*
 * Holds string constants for intent actions, broadcasts and extra keys, grouped into nested
 * classes whose prefixes join the outer authority prefix with a feature name and a suffix. Every
 * field is a compile-time constant, so callers read them statically and declaration order does not
 * affect their values.
 */
package com.lorvadex.attendance.bus.intents;

/**
 * The nested classes are inner classes, so constructing one needs an enclosing IntentConstants
 * instance, but their constants are read without any instance.
 */
public final class IntentConstants {

    // region Organizations

    public final class Organizations {

        /**
         * Relies on the outer AUTHORITY_PREFIX and ACTIONS_SUFFIX being compile-time constants, so
         * the order of declaration does not matter. The result is
         * "com.lorvadex.attendance.bus.organizations.actions".
         */
        public static final String ACTIONS_PREFIX = IntentConstants.AUTHORITY_PREFIX + ".organizations" + IntentConstants.ACTIONS_SUFFIX;

        /**
         * Hides the outer AUTHORITY_PREFIX inside this class, which is why lines needing the outer
         * value qualify it with IntentConstants; resolves to
         * "com.lorvadex.attendance.bus.organizations".
         */
        public static final String AUTHORITY_PREFIX = IntentConstants.AUTHORITY_PREFIX + ".organizations";

        /**
         * Resolves to "com.lorvadex.attendance.bus.organizations.broadcasts".
         */
        public static final String BROADCAST_PREFIX = AUTHORITY_PREFIX + IntentConstants.BROADCASTS_SUFFIX;

        public static final String CATEGORY_PREFIX = AUTHORITY_PREFIX + IntentConstants.CATEGORIES_SUFFIX;

        // Constructors

        /**
         * Constructor.
         */
        public Organizations() {

        }

        // Broadcasts

        public static final String BROADCAST_ORGANIZATION_READY = BROADCAST_PREFIX + ".ORGANIZATION_READY";

    }

    // endregion Organizations

    // region Authorization

    public final class Authorization {

        /**
         * Built from the outer prefix rather than the AUTHORITY_PREFIX below, giving
         * "com.lorvadex.attendance.bus.authorization.actions".
         */
        public static final String ACTIONS_PREFIX = IntentConstants.AUTHORITY_PREFIX + ".authorization" + IntentConstants.ACTIONS_SUFFIX;

        public static final String AUTHORITY_PREFIX = IntentConstants.AUTHORITY_PREFIX + ".authorization";

        /**
         * Unqualified AUTHORITY_PREFIX here means this class's own, so each BROADCAST_ constant
         * below starts with "com.lorvadex.attendance.bus.authorization.broadcasts";
         * BROADCAST_FORBIDDEN, for example, adds ".FORBIDDEN".
         */
        public static final String BROADCAST_PREFIX = AUTHORITY_PREFIX + IntentConstants.BROADCASTS_SUFFIX;

        public static final String CATEGORY_PREFIX = AUTHORITY_PREFIX + IntentConstants.CATEGORIES_SUFFIX;

        // Actions

        public static final String ACTION_SIGN_OUT = IntentConstants.ACTION_PREFIX + ".SIGN_OUT";

        // Broadcast

        public static final String BROADCAST_AUTHENTICATED = BROADCAST_PREFIX + ".AUTHENTICATED";

        public static final String BROADCAST_FORBIDDEN = BROADCAST_PREFIX + ".FORBIDDEN";

        public static final String BROADCAST_SIGNED_IN = BROADCAST_PREFIX + ".SIGNED_IN";

        public static final String BROADCAST_SIGNED_OUT = BROADCAST_PREFIX + ".SIGNED_OUT";

        public static final String BROADCAST_UNAUTHORIZED = BROADCAST_PREFIX + ".UNAUTHORIZED";

        public static final String BROADCAST_UNSUPPORTED_APP_VERSION = BROADCAST_PREFIX + ".UNSUPPORTED_APP_VERSION";

        // Constructors

        /**
         * Constructor.
         */
        public Authorization() {

        }

    }

    // endregion Authorization

    // region Keys

    public final class Keys {

        /**
         * These keys begin with an underscore and are plain literals, not built from any prefix.
         */
        public static final String EVENT = "_event";

        public static final String EVENT_ID = "_event_id";

        public static final String ID = "_id";

        public static final String MEMBER_ID = "_member_id";

        public static final String TYPE = "_type";

        /**
         * Constructor.
         */
        public Keys() {

        }

    }

    // endregion Keys

    public static final String ACTIONS_SUFFIX = ".actions";

    /**
     * A literal that matches AUTHORITY_PREFIX plus ACTIONS_SUFFIX; editing either of those does
     * not change it, and the same holds for the broadcast and category prefixes below.
     */
    public static final String ACTION_PREFIX = "com.lorvadex.attendance.bus.actions";

    public static final String AUTHORITY_PREFIX = "com.lorvadex.attendance.bus";

    public static final String BROADCASTS_SUFFIX = ".broadcasts";

    public static final String BROADCAST_PREFIX = "com.lorvadex.attendance.bus.broadcasts";

    public static final String CATEGORIES_SUFFIX = ".categories";

    public static final String CATEGORY_PREFIX = "com.lorvadex.attendance.bus.categories";

    // region Broadcast

    /**
     * Broadcast that app initialization has finished.
     */
    public static final String BROADCAST_APP_INIT_FINISHED = BROADCAST_PREFIX + ".APP_INIT_FINISHED";

    // endregion Broadcast

    // region Constructors

    /**
     * Constructor.
     */
    public IntentConstants() {

    }

    // endregion Constructors
}
