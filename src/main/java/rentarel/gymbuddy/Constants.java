/*
 * Shared string keys and names used across the app: the package name, the preference file name,
 * preference and setting keys, and a service class name suffix that begins with a dot.
 */
package rentarel.gymbuddy;

public class Constants {

    public static final String PACKAGE_NAME = "exampledev.gymbuddy";
    public static final String SETTING_ALLOWED_USERS = "allowed_users";
    public static final String CHECKED_OLD_SUPERSETS = "checked_old_supersets";
    public static final String SERVICE_MUSIC = ".services.ServiceMusic";
    public static final String PREFERENCES = "preferences";
    public static final String PREF_ASK_RATE = "pref_rate";
    public static final String PREF_OPEN_COUNT = "pref_count";
    public static final String PREF_FIRST_TIME = "first_time";
}
