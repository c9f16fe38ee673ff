/*
 * Central access to the app's stored settings, split across two SharedPreferences stores. The
 * default store holds user-facing settings whose keys come from string resources. A private file
 * named by PRIVATE_PREFERENCES holds app data such as the user cap, weight increment choices, the
 * Spotify token and cached playlists. Every getter reads the store fresh and falls back to a
 * default, and every setter writes through commit(), which saves synchronously on the calling
 * thread. Lists are kept as JSON strings that Gson writes and reads back.
 */
package rentarel.gymbuddy.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.objects.SpotifyPlaylist;

public class PreferencesUtils {
    /**
     * These keys are fixed literals, while the SETTING_ keys and the two keys after them are read
     * from string resources when the class loads.
     */
    public static final String WEIGHT_INCREMENT_VALUES = "weight_inc_values_array";
    public static final String ALLOWED_USERS = "allowed_users";
    public static final String ALLOWED_SETS = "setting_allowed_sets";
    public static final String SPOTIFY_AUTH_TOKEN = "spotify_access_token";
    public static final String SPOTIFY_PLAYLISTS  = "spotify_playlists";
    public static final String SENT_TOKEN_TO_SERVER = "send_token_to_server";

    /**
     * Captured once when the class loads, so GymBuddyApplication.getAppContext() must already
     * return a context at that point; the resource-backed keys below are resolved from it at the
     * same moment and never change afterwards.
     */
    private static final Context context = GymBuddyApplication.getAppContext();
    public static final String SETTING_USER = context.getString(R.string.setting_user);
    public static final String SETTING_UNIT = context.getString(R.string.setting_unit);
    public static final String SETTING_WEIGHT_INCREMENT = context.getString(R.string.setting_weight_increment);
    public static final String SETTING_DISTANCE_INCREMENT = context.getString(R.string.setting_distance_increment);
    public static final String SETTING_DATE_FORMAT = context.getString(R.string.setting_date);
    public static final String SETTING_CALENDER_START_DAY = context.getString(R.string.setting_week_start);
    public static final String SETTING_REST_TIME = context.getString(R.string.setting_default_time);
    public static final String SETTING_TIMER_ALERT = context.getString(R.string.setting_timer_alert);
    public static final String SETTING_TIMER_AUTOSTART = context.getString(R.string.setting_timer_autostart);
    public static final String SETTING_TIMER_INCREMENT = context.getString(R.string.setting_timer_increment);
    public static final String SETTING_MUSIC_PLAYER = context.getString(R.string.setting_music_player);
    public static final String SETTING_CLEAR_ALL_EXERCISE_REST_TIMES = context.getString(R.string.setting_reset_all_default_times);
    public static final String SETTING_WAKE_LOCK = context.getString(R.string.setting_wake_lock);
    public static final String SETTING_PREFILL = context.getString(R.string.setting_prefill);
    public static final String SETTING_STARTUP_PAGE = context.getString(R.string.setting_startup_page);
    public static final String SETTING_NIGHT_MODE = context.getString(R.string.setting_night_mode);
    public static final String SETTING_WARMUP_WEIGHT = context.getString(R.string.setting_warmup_weight);
    public static final String SETTING_SPOTIFY_ENABLED = context.getString(R.string.setting_spotify_enabled);
    public static final String SETTING_REST_TIME_TYPE = context.getString(R.string.setting_rest_time_by_type);
    public static final String SETTING_REST_TIME_BY_REPS = context.getString(R.string.setting_rest_time_reps);
    /**
     * UsersUtils and RestTimeUtils store these two keys in the private file, not in the default
     * settings store.
     */
    public static final String USERS_ARRAY = context.getString(R.string.preference_users_array);
    public static final String REST_TIME_DICTIONARY = context.getString(R.string.preference_rest_times);
    private static final String PRIVATE_PREFERENCES = "preferences";

    public static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Uses the application context directly rather than the cached field; the result is the
     * app-wide private file named "preferences".
     */
    public static SharedPreferences getPrivatePreferences() {
        return GymBuddyApplication.getAppContext().getSharedPreferences(PRIVATE_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Trims before saving, so " Bob " is stored as "Bob"; a null name throws NullPointerException.
     */
    public static void setCurrentUser(String newUser) {
        getDefaultPreferences().edit().putString(SETTING_USER, newUser.trim()).commit();
    }

    public static String getCurrentUser() {
        // Gives an empty string when no user has been chosen; trimming again covers values written
        // without going through setCurrentUser.
        return getDefaultPreferences().getString(SETTING_USER, "").trim();
    }

    public static void setUnitSystem(UnitSystem system) {
        getDefaultPreferences().edit().putString(SETTING_UNIT, system.getValue()).commit();
    }

    public static UnitSystem getUnitSystem() {
        // Falls back to the Imperial value when nothing is stored, then maps the saved string to
        // the enum through UnitSystem.getEnum.
        return UnitSystem.getEnum(getDefaultPreferences().getString(SETTING_UNIT, UnitSystem.Imperial.getValue()));
    }

    public static double getWeightIncrement() {
        // Stored as text and parsed on each read: with nothing stored the result is 2.5, and text
        // that is not a number throws NumberFormatException.
        return Double.parseDouble(getDefaultPreferences().getString(SETTING_WEIGHT_INCREMENT, "2.5"));
    }

    public static double getDistanceIncrement() {
        return Double.parseDouble(getDefaultPreferences().getString(SETTING_DISTANCE_INCREMENT, "1.0"));
    }

    public static String getTimerAlertType() {
        return getDefaultPreferences().getString(SETTING_TIMER_ALERT, "Vibrate");
    }

    public static int getDefaultRestTime() {
        // Same text-to-number pattern: 30 when unset, and a non-integer value such as "30.5"
        // throws NumberFormatException.
        return Integer.parseInt(getDefaultPreferences().getString(SETTING_REST_TIME, "30"));
    }

    public static boolean isTimerAutostart() {
        return getDefaultPreferences().getBoolean(SETTING_TIMER_AUTOSTART, false);
    }

    public static void setTimerAutostart(boolean set) {
        getDefaultPreferences().edit().putBoolean(SETTING_TIMER_AUTOSTART, set).commit();
    }

    public static int getTimerIncrement() {
        // Parsed from text on each read; 15 when unset.
        return Integer.parseInt(getDefaultPreferences().getString(SETTING_TIMER_INCREMENT, "15"));
    }

    public static void setRestTimeType(String exerciseType) {
        getDefaultPreferences().edit().putString(SETTING_REST_TIME_TYPE, exerciseType).commit();
    }

    public static String getRestTimeType() {
        // The default text comes from the timeByExercise resource, so code that compares against
        // it should use that same resource.
        return getDefaultPreferences().getString(SETTING_REST_TIME_TYPE, context.getString(R.string.timeByExercise));
    }

    public static String getMusicPlayer() {
        return getDefaultPreferences().getString(PreferencesUtils.SETTING_MUSIC_PLAYER, "Music Player");
    }

    public static void setMusicPlayer(String app) {
        getDefaultPreferences().edit().putString(SETTING_MUSIC_PLAYER, app).commit();
    }

    public static String getDateFormat() {
        return getDefaultPreferences().getString(SETTING_DATE_FORMAT, "MDY");
    }

    public static String getWeekStartDay() {
        return getDefaultPreferences().getString(SETTING_CALENDER_START_DAY, "1");
    }

    /**
     * Reads the cap with no minimum; UsersUtils.getNumberAllowedUsers reads the same key but
     * raises anything below 2 to 2 and saves that.
     */
    public static int getAllowedUsers() {
        return getPrivatePreferences().getInt(ALLOWED_USERS, 2);
    }

    public static void setAllowedUsers(int set) {
        getPrivatePreferences().edit().putInt(ALLOWED_USERS, set).commit();
    }

    /**
     * Returns null rather than an empty list when nothing was saved, so callers must check for
     * null.
     */
    public static ArrayList<Double> getWeightIncrementValuesArray() {
        String savedString = getPrivatePreferences().getString(WEIGHT_INCREMENT_VALUES, "");

        if (savedString.equals("")) {
            return null;
        } else {
            Gson gson = new Gson();
            // Raw ArrayList.class makes Gson read JSON numbers as Double, which matches the
            // declared element type; for example "[5.0,2.5]" becomes [5.0, 2.5] before sorting.
            ArrayList<Double> array = gson.fromJson(savedString, ArrayList.class);
            // Sorted ascending on every read, so [5.0, 2.5] comes back as [2.5, 5.0] whatever
            // order was saved.
            Collections.sort(array);
            return array;
        }
    }

    /**
     * Saves the list as a JSON array in the private file in the order given; only the getter sorts
     * it.
     */
    public static void setWeightIncrementValues(ArrayList increments) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(increments);
        getPrivatePreferences().edit().putString(WEIGHT_INCREMENT_VALUES, jsonString).commit();
    }

    public static boolean isWakeLockEnabled() {
        return getDefaultPreferences().getBoolean(SETTING_WAKE_LOCK, false);
    }

    public static String getPrefillPreference() {
        return getDefaultPreferences().getString(SETTING_PREFILL, context.getString(R.string.prefill_last));
    }

    public static String getStartupPage() {
        return getDefaultPreferences().getString(SETTING_STARTUP_PAGE, context.getString(R.string.startup_page_today));
    }

    public static boolean getIsNightMode() {
        return getDefaultPreferences().getBoolean(SETTING_NIGHT_MODE, false);
    }

    public static String getSettingWarmupWeight() {
        return getDefaultPreferences().getString(SETTING_WARMUP_WEIGHT, "1RM");
    }

    /**
     * Kept in the private file, not the settings store; getSpotifyAuthToken gives an empty string
     * when none is saved.
     */
    public static void setSpotifyAuthToken(String token) {
        getPrivatePreferences().edit().putString(SPOTIFY_AUTH_TOKEN, token).commit();
    }

    public static String getSpotifyAuthToken() {
        return getPrivatePreferences().getString(SPOTIFY_AUTH_TOKEN, "");
    }

    public static void saveSpotifyPlaylists(List<SpotifyPlaylist> playlists) {
        // The TypeToken keeps the SpotifyPlaylist element type in the JSON round trip, so the
        // getter can rebuild the same objects.
        String playlistArray = new Gson().toJson(playlists, new TypeToken<List<SpotifyPlaylist>>() {}.getType());
        getPrivatePreferences().edit().putString(SPOTIFY_PLAYLISTS, playlistArray).commit();
    }

    public static List<SpotifyPlaylist> getSpotifyPlaylists() {
        String playlistArray = getPrivatePreferences().getString(SPOTIFY_PLAYLISTS, "");
        // With nothing saved the string is empty, and Gson returns null for empty input, so
        // callers get null rather than an empty list.
        return new Gson().fromJson(playlistArray, new TypeToken<List<SpotifyPlaylist>>() {}.getType());
    }

    public static boolean getIsSpotifyEnabled() {
        // Unlike the other boolean settings here, this one defaults to true.
        return getDefaultPreferences().getBoolean(SETTING_SPOTIFY_ENABLED, true);
    }

    public static void setIsSpotifyEnabled(boolean enabled) {
        getDefaultPreferences().edit().putBoolean(SETTING_SPOTIFY_ENABLED, enabled).commit();
    }

}
