/*
 * Builds the settings screen from the preferences XML and keeps each preference's summary text in
 * step with its stored value. A change listener on the default SharedPreferences refreshes the
 * summary of each changed key. The night-mode key is the exception: it schedules MainActivity to
 * launch again and then ends the process. Three preferences get click handlers instead of stock
 * editors: a rest-time dialog that edits mm:ss text with increment and decrement buttons and saves
 * whole seconds, a launcher for the rest-time-by-reps screen, and a confirmation dialog that
 * clears every exercise's rest time. The time helpers convert between stored seconds and the mm:ss
 * text shown in the dialog.
 */
package rentarel.gymbuddy.fragments;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.activities.MainActivity;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;

public class SettingsXFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Fallback summary for each key that has no stored value, keyed by preference key. Its key set
     * is also the list of preferences that get summaries when the screen opens. The rest-time and
     * calendar entries are computed from the stored values at creation time.
     */
    private Map<String, String> defaultValues;
    /**
     * Default preferences of the application context. The helpers read this same object, the
     * rest-time dialog writes to it, and this fragment listens to it between onCreatePreferences
     * and onDestroy.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // This must be set before initializeDefaultValuesMap, because its rest-time and calendar
        // entries read it. The map in turn must exist before setPreferenceSummaries walks its
        // keys.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GymBuddyApplication.getAppContext());
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        initializeDefaultValuesMap();
        setPreferenceSummaries();
        // Each of these three keys must exist in the preferences XML, because a null from
        // findPreference here would throw.
        findPreference(PreferencesUtils.SETTING_CLEAR_ALL_EXERCISE_REST_TIMES).setOnPreferenceClickListener(clearExerciseDefaultRestTimes);
        findPreference(PreferencesUtils.SETTING_REST_TIME).setOnPreferenceClickListener(defaultTimeClickListener);
        findPreference(PreferencesUtils.SETTING_REST_TIME_BY_REPS).setOnPreferenceClickListener(timeByRepsClickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreatePreferences, so the fragment stops receiving
        // changes once it is destroyed.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Any other key only gets its summary refreshed, including rest time after the dialog
        // saves it.
        if (key.equals(PreferencesUtils.SETTING_NIGHT_MODE)) {
            // Special processing for night mode change. Re-starts the activity.
            sp.edit().commit();

            // Code to restart the application after processing.
            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
            int mPendingIntentId = 123456;
            // FLAG_CANCEL_CURRENT cancels any existing matching pending intent before this one is
            // created. An explicit mutability flag such as FLAG_IMMUTABLE is required on newer
            // Android versions.
            PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), mPendingIntentId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            // The alarm fires 100 ms from now in wall-clock time, after the process has been asked
            // to exit below.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

            // Ends the whole process, so MainActivity starts fresh when the alarm fires; nothing
            // after this line runs.
            System.exit(0);
        } else {
            setPreferenceSummary(key);
        }
    }

    private void initializeDefaultValuesMap() {
        // These texts are used only when a key has no stored string. For example, with no stored
        // rest time, the summary falls back to getRestTimeSummary's text for the default of 30
        // seconds.
        defaultValues = new HashMap<>();
        defaultValues.put(PreferencesUtils.SETTING_REST_TIME, getRestTimeSummary());
        defaultValues.put(PreferencesUtils.SETTING_TIMER_ALERT, "Vibrate");
        defaultValues.put(PreferencesUtils.SETTING_UNIT, "Imperial (US)");
        defaultValues.put(PreferencesUtils.SETTING_WARMUP_WEIGHT, "1RM");
        defaultValues.put(PreferencesUtils.SETTING_STARTUP_PAGE, getString(R.string.startup_page_today));
        defaultValues.put(PreferencesUtils.SETTING_PREFILL, getString(R.string.prefill_last));
        defaultValues.put(PreferencesUtils.SETTING_CALENDER_START_DAY, getCalendarStartDay());
        defaultValues.put(PreferencesUtils.SETTING_TIMER_INCREMENT, "15");
        defaultValues.put(PreferencesUtils.SETTING_DATE_FORMAT, "MDY");
        defaultValues.put(PreferencesUtils.SETTING_USER, "");
        defaultValues.put(PreferencesUtils.SETTING_DISTANCE_INCREMENT, "1");
        defaultValues.put(PreferencesUtils.SETTING_WEIGHT_INCREMENT, "2.5");
        defaultValues.put(PreferencesUtils.SETTING_REST_TIME_TYPE, getString(R.string.timeByExercise));
    }

    /**
     * The calendar start day is stored as a 1-based index, so its summary is looked up as a
     * display name rather than shown raw. Every other key shows its stored string, or the map's
     * default when unset.
     */
    private void setPreferenceSummary(String key) {
        try {
            if (key.equals(PreferencesUtils.SETTING_CALENDER_START_DAY)) {
                findPreference(key).setSummary(getCalendarStartDay());
            } else {
                findPreference(key).setSummary(sharedPreferences.getString(key, defaultValues.get(key)));
            }
        } catch (NullPointerException e) {
            // When a key has no matching preference in the XML, findPreference returns null; the
            // key is logged and skipped.
            Log.w("SettingsXFragment", "Error finding preference and setting summary for key: " + key);
        } catch (ClassCastException e) {
            // SharedPreferences.getString throws this when the key holds a non-string value. The
            // stack trace is printed and the summary is left as it was.
            e.printStackTrace();
        }
    }

    private void setPreferenceSummaries() {
        // Keys come from defaultValues, so a preference missing from that map gets no summary at
        // startup until its value changes.
        Object[] keys = defaultValues.keySet().toArray();

        for (Object key : keys) {
            setPreferenceSummary(key.toString());
        }
    }

    private String getCalendarStartDay() {
        // The stored value is a 1-based position into calendar_start_day_entries. The default "1"
        // selects the first entry and "2" the second.
        String value = sharedPreferences.getString(PreferencesUtils.SETTING_CALENDER_START_DAY, "1");
        return getResources().getStringArray(R.array.calendar_start_day_entries)[Integer.parseInt(value) - 1];
    }

    /**
     * Turns stored seconds into readable text. For example, 90 gives "1 " plus the minute string
     * plus "30 " plus the seconds string. 120 gives "2 " plus the minutes string with a trailing
     * space and no seconds part. 0 gives an empty string.
     */
    private String getRestTimeSummary() {
        String key = PreferencesUtils.SETTING_REST_TIME;
        int restTime = Integer.parseInt(sharedPreferences.getString(key, "30"));
        String summary = "";

        int mins = restTime / 60;
        // Singular and plural minute labels are chosen by count, and a zero-minute value skips
        // this part entirely.
        if (mins > 1) {
            summary += "" + String.format("%d %s ", mins, getString(R.string.minutes));
        } else if (mins == 1) {
            summary += "" + String.format("%d %s ", mins, getString(R.string.minute));
        }
        int secs = restTime % 60;
        if (secs > 0) {
            summary += String.format("%d %s", secs, getString(R.string.seconds));
        }

        return summary;
    }

    /**
     * Formats seconds as zero-padded mm:ss. For 3725, the modulo drops the hour to leave 125,
     * giving "02:05". Negative input shows a toast and returns null instead.
     */
    private String secondsToTime(int seconds) {
        if (seconds < 0) {
            // Time cannot be negative
            Toast.makeText(getActivity(), getString(R.string.time_negative), Toast.LENGTH_LONG).show();
            return null;
        }
        String minutes;
        String secondString;

        // Whole hours are discarded, so 3600 wraps to "00:00" and the text never goes past 59:59.
        seconds = seconds % 3600;
        int mins = seconds / 60;
        int secs = seconds % 60;

        // Values under 10 get a leading zero, so 5 minutes becomes "05".
        minutes = mins > 9 ? String.valueOf(mins) : "0" + mins;
        secondString = secs > 9 ? String.valueOf(secs) : "0" + secs;

        return (minutes + ":" + secondString);
    }

    /**
     * Empty parts count as zero, so ("", "45") gives 45 and ("2", "") gives 120. Non-numeric parts
     * throw NumberFormatException, which getTotalSeconds catches.
     */
    private int timeToSeconds(String minutes, String seconds) {
        int timeInSeconds = 0;
        if (!TextUtils.isEmpty(minutes)) {
            timeInSeconds += Integer.parseInt(minutes) * 60;
        }
        if (!TextUtils.isEmpty(seconds)) {
            timeInSeconds += Integer.parseInt(seconds);
        }
        return timeInSeconds;
    }

    /**
     * Accepts "mm:ss" or plain seconds, e.g. "01:30" and "90" both give 90. Only the first colon
     * splits the text, so "1:2:3" does not parse. Text that does not parse, such as an empty
     * field, shows a toast and returns -1, so callers must check.
     */
    private int getTotalSeconds(String timeText) {
        try {
            if (timeText.contains(":")) {
                String min = timeText.substring(0, timeText.indexOf(":"));
                String sec = timeText.substring(timeText.indexOf(":") + 1);

                return timeToSeconds(min, sec);
            } else {
                return Integer.parseInt(timeText);
            }
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), getString(R.string.invalid), Toast.LENGTH_LONG).show();
            return -1;
        }


    }

    /**
     * Opens the rest-time editor dialog, prefilled as mm:ss from the stored value, or from 30
     * seconds when nothing is stored.
     */
    private Preference.OnPreferenceClickListener defaultTimeClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View timerView = inflater.inflate(R.layout.dialog_timer, null);
            final int currentRestTime = Integer.parseInt(sharedPreferences.getString(PreferencesUtils.SETTING_REST_TIME, "30"));
            final EditText timeInput = (EditText) timerView.findViewById(R.id.dialog_timer_input);
            // Step for both buttons, read once when the dialog opens.
            final int increment = PreferencesUtils.getTimerIncrement();

            timeInput.setText(secondsToTime(currentRestTime));
            timerView.findViewById(R.id.timer_increment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String timeText = timeInput.getText().toString();
                    int seconds = getTotalSeconds(timeText);
                    // Unparseable text leaves the field as it is; getTotalSeconds has already
                    // shown the toast.
                    if (seconds < 0) {
                        return;
                    }

                    // With a 15-second increment, "01:50" is 110 seconds, becomes 125 and is shown
                    // as "02:05".
                    timeText = secondsToTime(seconds + increment);
                    timeInput.setText(timeText);
                }
            });

            timerView.findViewById(R.id.timer_decrement).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String timeText = timeInput.getText().toString();
                    int seconds = getTotalSeconds(timeText);
                    if (seconds < 0) {
                        return;
                    }

                    timeText = secondsToTime(seconds - increment);
                    // Going below zero, such as 10 seconds minus 15, makes secondsToTime toast and
                    // return null, so the field keeps its old text.
                    if (timeText == null) {
                        return;
                    }

                    timeInput.setText(timeText);
                }
            });

            // Hide autostart and default buttons
            timerView.findViewById(R.id.timer_autostart).setVisibility(View.GONE);
            timerView.findViewById(R.id.timer_default).setVisibility(View.GONE);

            builder.setView(timerView);
            builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String timeText = timeInput.getText().toString();
                    int seconds = getTotalSeconds(timeText);
                    // Invalid text saves nothing.
                    if (seconds < 0) {
                        return;
                    }

                    // Stored as a whole-seconds string, because this file reads the key back with
                    // Integer.parseInt on getString. commit writes synchronously before the
                    // summary is refreshed.
                    sharedPreferences.edit()
                            .putString(PreferencesUtils.SETTING_REST_TIME, String.valueOf(seconds))
                            .commit();

                    setPreferenceSummary(PreferencesUtils.SETTING_REST_TIME);

                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

            return true;
        }
    };

    private Preference.OnPreferenceClickListener timeByRepsClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {

            Intent intent = new Intent();
            // The class name is the package name followed directly by the activity_rest_time
            // string. That string must therefore begin with the dot and subpackage path that
            // complete a full class name.
            intent.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy" + getString(R.string.activity_rest_time));
            startActivity(intent);
            return true;
        }
    };

    /**
     * Asks for confirmation first; only the Clear button calls ExercisesDBUtils.clearAllRestTimes.
     */
    private Preference.OnPreferenceClickListener clearExerciseDefaultRestTimes = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());
            builder.setMessage(getString(R.string.clear_exercise_rest_time_defaults_dialog));

            builder.setPositiveButton(getString(R.string.clear), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ExercisesDBUtils.clearAllRestTimes();
                }
            });

            // A null listener makes Cancel simply close the dialog.
            builder.setNegativeButton(getString(R.string.cancel), null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }
    };
}
