package app.theme;

/**
 * App-wide constants (messages, labels, keys and units) and the settings that
 * support.startup.Startup loads from res/values/settings.xml.
 */
public class AppConfig {

    // Settings, filled by Startup.init before Parse is initialised
    public static String parseServerUrl;
    /**
     * Each setting is null until Startup.init has run.
     */
    public static String parseAppId;
    public static String apiBaseUrl;
    public static String mapsApiUrl;
    public static String mapsApiKey;
    public static String cardTokenUrl;
    public static String stripePublishableKey;

    /**
     * "latitude,longitude,city,state" of the last chosen location; empty until one is chosen.
     */
    public static String SAVED_LOCATION = "";

    // Messages
    public static final String NETWORK_ERROR = "Could not connect. Please check your internet connection and try again.";
    public static final String locationNotFoundMessage = "The location of this order is no longer available.";
    public static final String cardInvalidMessage = "The card details are not valid. Please check them and try again.";
    public static final String MSG_EMPTY_NAME = "Please enter your name";
    public static final String MSG_EMPTY_EMAIL = "Please enter your email";
    public static final String MSG_EMPTY_PASSWORD = "Please enter a password";
    public static final String MSG_EMPTY_PHONE = "Please enter your phone number";
    public static final String nameRequiredMessage = "Please enter a name";
    public static final String phoneRequiredMessage = "Please enter a phone number";
    public static final String addressRequiredMessage = "Please enter the address";
    public static final String cityRequiredMessage = "Please enter the city";
    public static final String stateRequiredMessage = "Please select the state";
    public static final String zipRequiredMessage = "Please enter the zip code";

    // Account screen row titles
    public static final String ACCOUNT_INFO = "Account Info";
    public static final String EDIT_PROFILE = "Edit Profile";
    public static final String ORDER_HISTORY = "Order History";
    public static final String ADDRESSES = "Delivery Addresses";
    public static final String PAYMENT_CARDS = "Payment Cards";
    public static final String PUSH_NOTIFICATIONS = "Push Notifications";
    public static final String PRIVACY_POLICY = "Privacy Policy";
    public static final String TERMS_OF_SERVICE = "Terms of Service";

    // Tip keys, also shown as the tip labels
    public static final String TIP_10 = "10%";
    public static final String TIP_15 = "15%";
    public static final String TIP_20 = "20%";
    public static final String TIP_CUSTOM = "Custom";
    public static final String TIP_NONE = "None";

    // Social login sources
    public static final String loginSourceGoogle = "google";
    /**
     * Session.getLoginSource answers one of these two values, or null.
     */
    public static final String loginSourceFacebook = "facebook";

    /**
     * Sunday first, as Calendar.DAY_OF_WEEK - 1; the keys of every hours map.
     */
    public static final String[] DAY_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /**
     * stateCodes[i] is the code of stateNames[i].
     */
    public static final String[] stateNames = {"Alabama", "Alaska", "Arizona", "Arkansas", "California", "Colorado",
            "Connecticut", "Delaware", "District of Columbia", "Florida", "Georgia", "Hawaii", "Idaho", "Illinois",
            "Indiana", "Iowa", "Kansas", "Kentucky", "Louisiana", "Maine", "Maryland", "Massachusetts", "Michigan",
            "Minnesota", "Mississippi", "Missouri", "Montana", "Nebraska", "Nevada", "New Hampshire", "New Jersey",
            "New Mexico", "New York", "North Carolina", "North Dakota", "Ohio", "Oklahoma", "Oregon", "Pennsylvania",
            "Rhode Island", "South Carolina", "South Dakota", "Tennessee", "Texas", "Utah", "Vermont", "Virginia",
            "Washington", "West Virginia", "Wisconsin", "Wyoming"};
    /**
     * This must keep the same length (51, counting DC) and order as stateNames; add or remove
     * entries in both at once.
     */
    public static final String[] stateCodes = {"AL", "AK", "AZ", "AR", "CA", "CO",
            "CT", "DE", "DC", "FL", "GA", "HI", "ID", "IL",
            "IN", "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI",
            "MN", "MS", "MO", "MT", "NE", "NV", "NH", "NJ",
            "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA",
            "RI", "SC", "SD", "TN", "TX", "UT", "VT", "VA",
            "WA", "WV", "WI", "WY"};

    /**
     * Metres per mile, in whole metres: delivery tiers are in miles, distances in metres.
     */
    public static final int DISTANCE_FACTOR = 1609;
    /**
     * Miles per metre, unrounded: 1609 m × 0.000621371 ≈ 0.99979 miles, since DISTANCE_FACTOR is
     * rounded to whole metres.
     */
    public static final double METERS_TO_MILES = 0.000621371;
    /**
     * Locations farther than this many miles from the searched place are not listed.
     */
    public static final double MAX_SEARCH_DISTANCE = 50;
}
