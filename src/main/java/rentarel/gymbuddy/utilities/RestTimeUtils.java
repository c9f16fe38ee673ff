/*
 * Keeps the per-rep rest-time table and converts between seconds and "mm:ss" text. The table maps
 * rep counts 1 to 15 to rest lengths and is stored as Gson JSON under REST_TIME_DICTIONARY in the
 * private preferences. getRestTimeForReps reads the table, while setTimeForReps reads it, changes
 * one entry and writes the whole map back. The text helpers turn typed input into seconds and
 * seconds into display strings, and they show a toast on bad input.
 */
package rentarel.gymbuddy.utilities;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import rentarel.gymbuddy.R;

public class RestTimeUtils {

    public static HashMap<Integer, Integer> getRestTimeMap() {
        //get rest time dictionary from shared preferences and recreate the object
        String savedMapString = PreferencesUtils.getPrivatePreferences().getString(PreferencesUtils.REST_TIME_DICTIONARY, "");

        // When nothing is saved yet, every rep count from 1 to 15 defaults to 60; this default map
        // is not written back until setRestTimeMap is called.
        if (savedMapString.equals("")) {
            HashMap<Integer, Integer> newMap = new HashMap<>();
            for (int i = 1; i < 16; i++) {
                newMap.put(i, 60);
            }
            return newMap;
        } else {
            // The TypeToken makes Gson turn the JSON object's string keys back into Integer keys,
            // so lookups by int reps work.
            Type type = new TypeToken<HashMap<Integer, Integer>>() {}.getType();
            Gson gson = new Gson();
            return gson.fromJson(savedMapString, type);
        }
    }

    public static void setRestTimeMap(HashMap<Integer, Integer> newMap) {
        Gson gson = new Gson();
        String savedMap = gson.toJson(newMap);
        PreferencesUtils.getPrivatePreferences().edit().putString(PreferencesUtils.REST_TIME_DICTIONARY, savedMap).commit();
    }

    public static int getRestTimeForReps(int reps) {
        //checks for length of time for a given number of reps
        HashMap<Integer, Integer> restTimes = getRestTimeMap();

        // Rep counts above 15 share the entry for 15, and zero or negative counts get 60 without a
        // lookup; for example, 20 reps uses the 15-rep time.
        if (reps > 0 && reps <= 15) {
            return restTimes.get(reps);
        } else if (reps > 15) {
            return restTimes.get(15);
        } else {
            return 60;
        }
    }

    public static void setTimeForReps(int time, int reps) {
        //update time for the given number of reps in shared preferences
        HashMap<Integer, Integer> currentMap = getRestTimeMap();
        // Any int key is accepted here, including keys above 15 that getRestTimeForReps never
        // reads.
        currentMap.put(reps, time);
        setRestTimeMap(currentMap);
    }

    public static String secondsToTime(Context context, int seconds) {
        //change to min:sec format for display purposes
        String minutes;
        String sec;
        if (seconds < 0) {
            Toast.makeText(context, context.getString(R.string.time_negative), Toast.LENGTH_LONG).show();
            return null;
        } else {
            // Whole hours are dropped by the modulo: 90 gives 1 and 30, shown as "01:30", while
            // 3725 gives 2 and 5, shown as "02:05".
            int roundMins = (seconds % 3600) / 60;
            int roundSecs = seconds % 60;
            if (roundMins > 9) {
                minutes = String.valueOf(roundMins);
            } else {
                minutes = "0" + roundMins;
            }
            if (roundSecs > 9) {
                sec = String.valueOf(roundSecs);
            } else {
                sec = "0" + roundSecs;
            }

            return minutes + ":" + sec;
        }
    }

    public static int timeToSeconds(String minutes, String seconds) {
        int sec = 0;
        int min = 0;

        if (!TextUtils.isEmpty(minutes)) {
            // Non-numeric text throws NumberFormatException, which getTotalSeconds catches.
            min = Integer.parseInt(minutes);
        }

        // Multiplied after parsing, so an empty minutes field contributes 0; "2" and "" give 120.
        min *= 60;

        if (!TextUtils.isEmpty(seconds)) {
            sec = Integer.parseInt(seconds);
        }

        return  min + sec;
    }

    /**
     * Accepts "m:ss" or a plain number of seconds: "1:30" gives 90, "45" gives 45. Text that does
     * not parse, such as an empty field, shows a toast and gives -1, so callers must check.
     */
    public static int getTotalSeconds (Context context, String restTime) {
       int seconds;
       try {
           if (restTime.contains(":")) {
              // Splits at the first colon only: ":" gives 0, and "1:30:00" leaves "30:00" as the
              // seconds part, which fails to parse and returns -1.
              String minutes = restTime.substring(0, restTime.indexOf(":"));
              String secs = restTime.substring(restTime.indexOf(":") + 1);
              seconds = RestTimeUtils.timeToSeconds(minutes, secs);
            } else {
                seconds = Integer.parseInt(restTime);
            }
       } catch (NumberFormatException e) {
           Toast.makeText(context, context.getString(R.string.invalid), Toast.LENGTH_LONG).show();
           return -1;
       }

        return seconds;
    }
}
