package rentarel.gymbuddy.utilities;

public class NumberSetsUtils {

    // shared preferences stuff
    public static final String SET_COUNT_CACHE = "set_count_shared";
    public static final String SET_COUNT_START_DATE = "2016/12/18";

    // setting ids & values
    public static final int SETTING_ALLOWED_SETS_FIRST_WARNING = 99;
    public static final int SETTING_ALLOWED_SETS_SECOND_WARNING = 475;
    public static final int SETTING_DEFAULT_ALLOWED_SETS = 500;

    /**
     * Sets total number of sets user is allowed to record
     */
    public static void setNumberAllowedSets(int value) {
        // commit writes synchronously, so later reads see the new limit at once.
        PreferencesUtils.getPrivatePreferences().edit().putInt("setting_allowed_sets", value).commit();
    }

    /**
     * Returns amount of sets one is allowed to save before having to purchase more.
     */
    public static int getNumberAllowedSets() {
        return PreferencesUtils.getPrivatePreferences().getInt("setting_allowed_sets", SETTING_DEFAULT_ALLOWED_SETS);
    }

    /**
     * Returns total number of recorded sets made by user.
     */
    public static int getNumberSavedSets() {
        return PreferencesUtils.getPrivatePreferences().getInt(SET_COUNT_CACHE, 0);
    }

    /**
     * Returns boolean value whether user is still allowed to record any sets
     */
    public static Boolean canAddMoreSets() {
        // Strictly greater, so 499 saved of 500 may add one more, while 500 of 500 may not.
        if (getNumberAllowedSets() > getNumberSavedSets()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if user is at first or second warning for reaching set limit
     */
    public static Boolean setLimitWarning() {
        // Warnings apply only while the limit is still the default 500. After an unlimited
        // purchase the limit is Integer.MAX_VALUE and no warning fires.
        if (SETTING_DEFAULT_ALLOWED_SETS == getNumberAllowedSets() &&
                (NumberSetsUtils.getNumberSavedSets() == NumberSetsUtils.SETTING_ALLOWED_SETS_FIRST_WARNING
                        || NumberSetsUtils.getNumberSavedSets() == NumberSetsUtils.SETTING_ALLOWED_SETS_SECOND_WARNING)) {
            return true;
        }
        return false;
    }
}
