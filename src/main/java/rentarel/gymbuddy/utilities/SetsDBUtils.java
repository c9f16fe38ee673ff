/*
 * Wraps reads and writes of the workout sets table behind the SetsDBContentProvider URI, using the
 * application context captured when the class loads. Writes go through the ContentResolver with
 * selections built from "?" placeholders and argument arrays. Reads return either raw Cursors,
 * which the caller must close, or CursorLoaders for loader-driven screens. Each new set gets a
 * random dash-free UUID and bumps a running set counter kept in the private preferences. A few
 * helpers, such as the max-weight lookup and the set count, shape the result themselves and close
 * their own cursors.
 */
package rentarel.gymbuddy.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.providers.SetsDBContentProvider;

public class SetsDBUtils {
    /**
     * Static and set once, so the application context must exist before this class is first used.
     */
    private static Context context = GymBuddyApplication.getAppContext();
    private  static Uri uri = SetsDBContentProvider.CONTENT_URI;

    public static void saveNewSet(String exercise, String user, String comment, String date, String weight, String reps, String exerciseType, String workoutName) {
        ContentValues values = new ContentValues();
        values.put("exercise", exercise);
        values.put("user", user);
        values.put("comment", comment);
        values.put("date", date);
        values.put("weight", weight);
        values.put("reps", reps);
        values.put("exercise_type", exerciseType);
        values.put("workout", workoutName);
        // A random UUID with the dashes removed, 32 hex characters, so each row carries an
        // identifier that does not depend on its _id.
        String formattedUUID = UUID.randomUUID().toString().replace("-", "");
        values.put("uuid", formattedUUID);
        context.getContentResolver().insert(uri, values);
        // Counts only sets saved through this method; no method here lowers the counter, so
        // deleting sets leaves it unchanged.
        int savedSets = PreferencesUtils.getPrivatePreferences().getInt("set_count_shared", 0) + 1;
        PreferencesUtils.getPrivatePreferences().edit().putInt("set_count_shared", savedSets).commit();
    }

    public static void updateSet(int rowID, String newWeight, String newReps, String newComment) {
        ContentValues values = new ContentValues();
        values.put("weight", newWeight);
        values.put("reps", newReps);
        values.put("comment", newComment);
        // Only the three editable columns change; exercise, date, user and uuid keep their values.
        context.getContentResolver().update(uri, values, "_id=?", new String[]{String.valueOf(rowID)});
    }

    public static void deleteSet(int rowID) {
        context.getContentResolver().delete(uri, "_id=?", new String[]{String.valueOf(rowID)});
    }

    public static void deleteAllSets () {
        // A null selection matches every row, so sets for all users are removed.
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * The caller owns the returned cursor and must close it; rows come back in ascending _id
     * order.
     */
    public static Cursor getAllSetsCursor() {
        String[] projection = new String[]{"_id", "user", "date", "weight", "reps", "exercise", "exercise_type", "uuid", "comment"};
        String sortOrder = "_id ASC";
        return context.getContentResolver().query(uri, projection, null, null, sortOrder);
    }

    public static Cursor getAllSetsForUserCursor(String user) {
        String[] projection = new String[]{"_id", "user", "date", "weight", "reps", "exercise", "exercise_type", "uuid", "comment"};
        String sortOrder = "_id ASC";
        String selection = "user=?";
        String[] selectionArgs = new String[]{user};
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Newest date first, and within one date by ascending _id; the loader manages the cursor's
     * lifetime.
     */
    public static Loader<Cursor> getAllSetsForExerciseAndUserLoader(String name, String user) {
        String[] projection = new String[] {"_id", "weight", "reps", "date", "comment"};
        String sortOrder = "date DESC, _id ASC";
        String selection = "exercise=? and user=?";
        return new CursorLoader(context, uri, projection, selection, new String[] {name, user}, sortOrder);
    }

    public static Loader<Cursor> getAllSetsForDateAndUserLoader(String date, String user) {
        String[] projection = new String[] {"_id", "weight", "exercise", "reps", "date", "comment", "exercise_type"};
        String sortOrder = "_id ASC";
        String selection = "date=? and user=?";
        return new CursorLoader(context, uri, projection, selection, new String[] {date, user}, sortOrder);
    }

    public static Cursor getAllSetsForDateAndUserCursor(String date, String user) {
        String[] projection = new String[] {"_id", "date", "exercise", "reps", "weight", "exercise_type", "comment"};
        String sortOrder = "_id ASC";
        String selection = "date=? and user=?";
        return context.getContentResolver().query(uri, projection, selection, new String[] {date, user}, sortOrder);
    }

    /**
     * No sort order is given, so row order is whatever the provider returns; one row comes back
     * per set, so dates repeat.
     */
    public static Cursor getAllDatesForUserCursor(String user) {
        String[] projection = new String[] {"_id", "date", "workout"};
        String selection = "user=?" ;
        String[] selectionArgs = new String[] {user};
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
    }

    /**
     * dateOrder is passed straight in as the sort clause, so it must be a valid ORDER BY
     * expression such as "date DESC".
     */
    public static Cursor getAllSetsForExerciseAndUserCursor(String name, String user, String dateOrder) {
        String[] projection = new String[] {"_id", "weight", "reps", "date", "comment", "exercise_type"};
        String selection = "exercise=? and user=?";
        return context.getContentResolver().query(uri, projection, selection, new String[] {name, user}, dateOrder);
    }

    public static Cursor getAllSetsForExerciseAndDateAndUserCursor(String name, String date, String user) {
        String[] projection = new String[] {"_id", "date", "exercise", "reps", "weight", "comment", "exercise_type"};
        String selection = "exercise=? and date=? and user=?";
        String sortOrder = "_id ASC";
        return context.getContentResolver().query(uri, projection, selection, new String[] {name, date, user}, sortOrder);
    }

    public static HashMap<String, String> getMaxWeightForDate(String name, String user, String date) {
        String[] projection = new String[] {"_id", "weight", "reps"};
        String selection = "exercise=? and user=? and date=?";
        // The order string also carries "limit 1", asking for only the heaviest row.
        String sortOrder = "weight DESC limit 1";

        Cursor getMaxWeightCursor = context.getContentResolver().query(uri, projection, selection, new String[] {name, user, date}, sortOrder);

        // Returns a map holding the "weight" and "reps" of that row, or null when the user has no
        // sets for the exercise on that date; the cursor is closed on both paths.
        if (getMaxWeightCursor.moveToFirst()) {
            HashMap<String, String> data = new HashMap<>();
            data.put("weight", getMaxWeightCursor.getString(getMaxWeightCursor.getColumnIndexOrThrow("weight")));
            data.put("reps", getMaxWeightCursor.getString(getMaxWeightCursor.getColumnIndexOrThrow("reps")));
            getMaxWeightCursor.close();
            return data;
        }
        getMaxWeightCursor.close();
        return null;
    }

    /**
     * column is joined into the selection text, so it must be a real column name; only the old
     * value is passed as an argument. Every row holding oldName in that column is renamed, across
     * all users.
     */
    public static void updateName(String oldName, String newName, String column) {
        ContentValues values = new ContentValues();
        values.put(column, newName);
        context.getContentResolver().update(uri, values, column + "=?", new String[] {oldName});
    }

    public static void deleteSetsForUser(String user) {
        context.getContentResolver().delete(uri, "user=?", new String[] {user});
    }

    public static void deleteSetsForUserAndExercise(String user, String exercise) {
        String selection = "user=? and exercise=?";
        context.getContentResolver().delete(uri, selection, new String[] {user, exercise});
    }

    public static void updateFirstUserForAllSets(String name) {
        ContentValues values = new ContentValues();
        values.put("user", name);
        context.getContentResolver().update(uri, values, "user is null or + user=?", new String[] {""});
    }

    /**
     * Sorting by date, then weight, and keeping one row yields the heaviest set on the most recent
     * date; the caller closes the cursor.
     */
    public static Cursor getExerciseMaxWeightForLastDay(String user, String exercise) {
        String[] projection = new String[] {"_id", "weight", "reps", "date"};
        String selection = "user=? and exercise =?";
        String sortOrder = "date DESC, weight DESC limit 1";
        return context.getContentResolver().query(uri, projection, selection, new String[] {user, exercise}, sortOrder);
    }

    public static boolean setExists(String uuid) {
        String[] projection = new String[] {"_id"};
        // Builds "uuid=?"; the method returns true as soon as any row has that uuid.
        String selection = String.format("%s=?", "uuid");
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, new String[] {uuid}, null);
        boolean setExists = cursor.moveToFirst();
        cursor.close();
        return setExists;
    }

    /**
     * rowID arrives as text here, unlike updateSet and deleteSet, which take an int.
     */
    public static void updateUUID(String rowID, String uuid) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        context.getContentResolver().update(uri, values, "_id=?", new String[] {rowID});
    }

    public static void updateDateForRowID(String newDate, int rowID) {
        ContentValues values = new ContentValues();
        values.put("date", newDate);
        context.getContentResolver().update(uri, values, "_id=?", new String[] {String.valueOf(rowID)});
    }

    /**
     * Counts stored sets for all users whose date falls strictly after a fixed begin date.
     */
    public static int calculateSavedSets() {
        String[] projection = new String[] {"date"};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // Dates are read in yyyy/MM/dd form; a row whose date fails to parse is skipped with a
        // stack trace rather than counted.
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date beginDate = null;

        try {
             beginDate = inFormat.parse("2016/12/18");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int count = 0;
        while(cursor.moveToNext()) {
            try {
                String workoutDate = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                Date currentDate = inFormat.parse(workoutDate);
                if (currentDate.after(beginDate)) {
                    count++;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return count;
    }
}
