/*
 * Static helpers that read and write rows of the exercises table through the app's ContentResolver
 * at one content URI. Rows are picked by the exercise name column in most methods, and by _id,
 * category or checked in the rest. Most read methods open a cursor, take the first matching row
 * and fall back to a default when nothing matches. List screens instead get CursorLoaders sorted
 * by name. Write methods fill ContentValues and update every row that matches the where clause.
 * Warm-up sets live per exercise as one JSON text holding a map of named lists, which the warm-up
 * methods parse and rewrite with Gson.
 */
package rentarel.gymbuddy.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.providers.ExercisesDBContentProvider;

public class ExercisesDBUtils {

    /**
     * Read once, when the class is first loaded, so the application context must already be
     * available by then. The loaders, inserts, updates, deletes and most reads go through this
     * cached context.
     */
    private static Context context = GymBuddyApplication.getAppContext();
    /**
     * Every query, update, insert and delete here targets this single URI, so column names in
     * projections and where clauses must exist in the table behind it.
     */
    private static Uri uri = ExercisesDBContentProvider.CONTENT_URI;

    // Returns type of exercise with given name
    public static String getExerciseType(String exercise_name) {

        String[] allProjection = new String[] {
                "_id",
                "exercise",
                "exercise_type" };

        String where = "exercise=?";
        String[] whereArgs = new String[] { exercise_name };

        // The name is passed as a bound argument rather than spliced into the where text, so
        // quotes in a name are matched literally.
        Cursor c = GymBuddyApplication.getAppContext().getContentResolver().query(uri, allProjection, where, whereArgs, null);

        // moveToFirst is false when no row matches, which yields "". When several rows share the
        // name, only the first row's type is used.
        if (c.moveToFirst()) {
            String type = c.getString(c.getColumnIndexOrThrow("exercise_type"));
            c.close();
            return type;
        }

        c.close();
        return "";
    }

    // Returns category to which the exercise belongs
    public static String getExerciseCategory(String exercise_name) {
        Cursor c = null;
        try {
            String[] allProjection = new String[] {
                "_id",
                "exercise",
                "category"};

            String where = "exercise=?";
            String[] whereArgs = new String[]{exercise_name};

            c = GymBuddyApplication.getAppContext().getContentResolver().query(uri, allProjection, where, whereArgs, null);
            // moveToFirst's result is ignored here; on an empty cursor the getString below throws
            // a cursor index exception, which the catch handles.
            c.moveToFirst();
            String category = c.getString(c.getColumnIndexOrThrow("category"));
            c.close();
            return category;
        } catch (IndexOutOfBoundsException e) {
            c.close();
            Log.i("Get exercise category", "Exercise: "+exercise_name);
            return "";
        }
    }

    // Returns loader for exercises in given category
    public static Loader<Cursor> getExercisesForCategoryLoader(String category) {
        String[] allProjection = new String[] {
                "_id",
                "category",
                "exercise",
                "exercise_type" };

        String where = "category=?";
        String[] whereArgs = new String[] { category };

        String orderBy = "exercise ASC";
        // The loader runs the query off the main thread and redelivers a fresh cursor when the
        // provider reports changes at this URI.
        return new CursorLoader(context, uri, allProjection, where, whereArgs, orderBy);
    }

    // Returns loader for exercises in given category that reflect search query in name
    public static Loader<Cursor> searchExercisesForCategoryLoader(String category, String filter) {
        String[] allProjection = new String[] {
                "_id",
                "category",
                "exercise",
                "exercise_type" };

        String where = "category=? and "
                + "exercise like ?";
        // The filter is wrapped in % for a substring match; for example, "press" matches "Bench
        // Press", since SQLite LIKE ignores ASCII case. Any % or _ typed by the user acts as a
        // wildcard.
        String[] whereArgs = new String[] { category, "%"+filter+"%" };

        String orderBy = "exercise ASC";
        return new CursorLoader(context, uri, allProjection, where, whereArgs, orderBy);
    }

    // Add new exercise
    public static void addNewExercise(String exercise_name, String category, String type) {
        ContentValues values = new ContentValues();
        values.put("exercise", exercise_name);
        values.put("category", category);
        values.put("exercise_type", type);
        // The checked, rest_time, barbell, weight_increment, exercise_info and warmup_sets columns
        // are not set here, so a new row starts with whatever defaults the provider gives them.
        context.getContentResolver().insert(uri, values);
    }

    // Updates name of exercise with given name
    public static void updateExerciseName(String old_name, String new_name) {
        ContentValues values = new ContentValues();
        values.put("exercise", new_name);

        String where = "exercise=?";
        String[] whereArgs = new String[] { old_name };
        // Renames every row whose name equals old_name, not just one.
        context.getContentResolver().update(uri, values, where, whereArgs);
    }

    // Change category of exercise
    public static void updateCategoryForExercise(String exercise_name, String new_category) {
        ContentValues values = new ContentValues();
        values.put("category", new_category);

        String where = "exercise=?";
        String[] whereArgs = new String[] { exercise_name };
        context.getContentResolver().update(uri, values, where, whereArgs);
    }

    // Set all exercises in old category to new category
    public static void updateCategoryName(String old_category, String new_category) {
        ContentValues values = new ContentValues();
        values.put("category", new_category);

        String where = "category=?";
        String[] whereArgs = new String[] { old_category };
        // Moves all exercises of a category at once; with no matching rows, nothing changes.
        context.getContentResolver().update(uri, values, where, whereArgs);
    }

    // Delete exercise with given name
    public static void deleteExerciseWithName(String exercise_name) {
        String where = "exercise=?";
        String[] whereArgs = new String[] { exercise_name };
        context.getContentResolver().delete(uri, where, whereArgs);
    }

    // Delete exercise with given id
    public static void deleteExerciseWithId(int exercise_id) {
        String where = "_id=?";
        String[] whereArgs = new String[] { String.valueOf(exercise_id) };
        context.getContentResolver().delete(uri, where, whereArgs);
    }

    // Returns loader for exercises in given category with their checked value
    public static Loader<Cursor> getExercisesForCategoryWithCheckedLoader(String category) {
        String[] allProjection = new String[] {
                "_id",
                "category",
                "exercise",
                "checked" };

        String where = "category=?";
        String[] whereArgs = new String[] { category };

        String orderBy = "exercise ASC";
        return new CursorLoader(context, uri, allProjection, where, whereArgs, orderBy);
    }

    // Sets checked value of exercise with given id
    public static void updateCheckedValue(int id, int value) {
        ContentValues values = new ContentValues();
        values.put("checked", value);
        String where = "_id=?";
        String[] whereArgs = new String[] { String.valueOf(id) };

        // The id is bound as text; SQLite's type affinity still lets it match an integer _id
        // column.
        context.getContentResolver().update(uri, values, where, whereArgs);
    }

    // Sets checked value of exercises
    public static void updateExerciseChecked(int value_for_old_exercises, int value_for_new_exercise) {
        ContentValues values = new ContentValues();
        values.put("checked", value_for_new_exercise);

        // Every row whose checked value equals the first argument gets the second. For example,
        // (1, 0) clears all checks, and when both values are equal no value changes.
        String where = "checked=?";
        String[] whereArgs = new String[] { String.valueOf(value_for_old_exercises) };
        context.getContentResolver().update(uri, values, where, whereArgs);
    }

    // Returns true if exercise with given name (or the name with a trailing space) exists
    public static boolean exerciseExists(String possibleExercise) {
        String[] allProjection = new String[] { "_id",
                "exercise",
                "category" };

        String where = "exercise=? or "
                + "exercise=?";
        // The second argument is the name plus one trailing space, so a stored "Squat " also
        // counts as existing when "Squat" is asked for.
        String[] whereArgs = new String[] { possibleExercise, possibleExercise + " " };

        Cursor exerciseCursor = context.getContentResolver().query(uri, allProjection, where, whereArgs, null);
        // Existence is just whether the cursor has a first row; the count of matches is not
        // examined.
        boolean exists = exerciseCursor.moveToFirst();
        exerciseCursor.close();
        return exists;
    }

    // Returns default rest time for given exercise.
    public static int getDefaultRestTimeForExercise(String exercise_name) {
        String[] projection = new String[] {
                "_id",
                "rest_time" };
        String where = "exercise=?";
        String[] whereArgs = new String[] { exercise_name };

        Cursor exerciseCursor = context.getContentResolver().query(uri, projection, where, whereArgs, null);
        int rest_time = 0;
        // An unknown exercise leaves rest_time at 0.
        if (exerciseCursor.moveToFirst()) {
            rest_time = exerciseCursor.getInt(exerciseCursor.getColumnIndexOrThrow("rest_time"));
            exerciseCursor.close();
        }
        return rest_time;
    }

    // sets default rest time for given exercise.
    public static void setDefaultRestTimeForExercise(String exercise_name, int time) {
        ContentValues values = new ContentValues();
        values.put("rest_time", time);

        String where = "exercise=?";
        String[] whereArgs = new String[] { exercise_name };
        context.getContentResolver().update(uri, values, where, whereArgs);
    }

    // takes id of exercise and returns name of exercise
    public static String getNameForId(int id) {
        // The id must belong to an existing row. With no match, moveToFirst returns false and the
        // getString below throws a cursor index exception.
        String[] allProjection = { "_id",
                "exercise" };
        String where = "_id=?";
        String[] whereArgs = new String[] { String.valueOf(id) };

        Cursor exerciseCursor = context.getContentResolver().query(uri, allProjection, where, whereArgs, null);
        exerciseCursor.moveToFirst();
        String exercise = exerciseCursor.getString(exerciseCursor.getColumnIndexOrThrow("exercise"));
        exerciseCursor.close();
        return exercise;
    }

    /**
     * Updates the type on every row carrying this exact name.
     */
    public static void updateExerciseType(String exerciseName, String newType) {
        ContentValues values = new ContentValues();
        values.put("exercise_type", newType);

        String where = "exercise=?";
        String[] whereArgs = new String[] { exerciseName };
        context.getContentResolver().update(uri, values, where, whereArgs);
    }

    public static double getBarbellWeight(String exerciseName) {
        String[] projection = new String[] {
                "_id",
                "barbell" };
        String where = "exercise=?";
        String[] whereArgs = new String[] { exerciseName };

        Cursor exerciseCursor = context.getContentResolver().query(uri, projection, where, whereArgs, null);
        // 45 is returned only when no row matches the name; a matching row returns its stored
        // barbell value.
        double barbellWeight = 45; // default barbell weight
        if (exerciseCursor.moveToFirst()) {
            barbellWeight = exerciseCursor.getDouble(exerciseCursor.getColumnIndexOrThrow("barbell"));
        }
        exerciseCursor.close();
        return barbellWeight;
    }

    // Sets weight of barbell for barbell exercises. Default 45
    public static void setBarbellWeight(String exerciseName, double barbellWeight) {
        ContentValues values = new ContentValues();
        values.put("barbell", barbellWeight);

        String where = "exercise=?";
        String[] whereArgs = new String[] { exerciseName };
        context.getContentResolver().update(uri, values, where, whereArgs);
    }

    // set all rest times to 0
    public static void clearAllRestTimes() {
        ContentValues values = new ContentValues();
        values.put("rest_time", 0);
        // The where clause selects every row that has an id, and no where arguments are needed
        // since it has no placeholders.
        String where = "_id is not null";

        context.getContentResolver().update(uri, values, where, null);
    }

    // Returns default weight increment for given exercise.
    public static double getDefaultWeightIncrementForExercise(String exerciseName) {

        String[] projection = new String[] {
                "_id",
                "weight_increment" };
        String where = "exercise=?";
        String[] whereArgs = new String[] { exerciseName };

        Cursor exerciseCursor = context.getContentResolver().query(uri, projection, where, whereArgs, null);
        // An unknown exercise gives an increment of 0.0.
        double weightIncrement = 0.0;
        if (exerciseCursor.moveToFirst()) {
            weightIncrement = exerciseCursor.getDouble(exerciseCursor.getColumnIndexOrThrow("weight_increment"));
        }
        exerciseCursor.close();
        return weightIncrement;
    }

    // Sets default weight increment for given exercise.
    public static void setDefaultWeightIncrementForExercise(String exerciseName, double weightIncrement) {
        ContentValues values = new ContentValues();
        values.put("weight_increment", weightIncrement);

        String where = "exercise=?";
        String[] whereArgs = new String[] { exerciseName };
        context.getContentResolver().update(uri, values, where, whereArgs);
    }

    /**
     * Returns the exercise_info text of the first row with this name, or "" when no row matches.
     */
    public static String getExerciseInfo(String exerciseName) {

        String[] projection = new String[] {
                "_id",
                "exercise_info" };
        String where = "exercise=?";
        String[] whereArgs = new String[] { exerciseName };

        Cursor exerciseCursor = context.getContentResolver().query(uri, projection, where, whereArgs, null);
        String info = "";
        if (exerciseCursor.moveToFirst()) {
            info = exerciseCursor.getString(exerciseCursor.getColumnIndexOrThrow("exercise_info"));
        }
        exerciseCursor.close();
        return info;
    }

    /**
     * Overwrites the info text on every row with this exact name.
     */
    public static void setExerciseInfo(String exerciseName, String info) {
        ContentValues values = new ContentValues();
        values.put("exercise_info", info);

        String where = "exercise=?";
        String[] whereArgs = new String[] { exerciseName };
        context.getContentResolver().update(uri, values, where, whereArgs);
    }

    // Returns warmup sets stored for exercise under given name, or null if exercise is missing.
    public static List getWarmUpSetsForUser(String warmUpsSetsName, String exerciseName) {
        String[] projection = new String[] {
                "_id",
                "exercise",
                "warmup_sets" };
        String where = "exercise=?";
        String[] whereArgs = new String[] { exerciseName };
        Cursor exerciseCursor = context.getContentResolver().query(uri, projection, where, whereArgs, null);
        Gson gson = new Gson();
        if (exerciseCursor.moveToFirst()) {
            String warmUpSetsInfo = exerciseCursor.getString(exerciseCursor.getColumnIndexOrThrow("warmup_sets"));
            exerciseCursor.close();

            // The stored JSON is read as a map from warm-up set name to a list of
            // string-to-integer maps. The TypeToken subclass keeps these generic types available
            // to Gson at runtime.
            Type nestedMapType = new TypeToken<Map<String, List<Map<String, Integer>>>>(){}.getType();
            Map<String, List<Map<String, Integer>>> map = gson.fromJson(warmUpSetsInfo, nestedMapType);

            // Gson returns null for null or empty JSON, so an exercise with no warm-up data, or
            // without this set name, yields an empty list. null is returned only when the exercise
            // itself is missing.
            if (map != null && map.containsKey(warmUpsSetsName)) {
                return map.get(warmUpsSetsName);
            } else {
                return new ArrayList(); // return empty list
            }
        } else {
            exerciseCursor.close();
            Log.i("ExerciseDBUtils", "Couldnt find exercise " + exerciseName);
            return null;
        }
    }

    /**
     * Replaces one named warm-up list inside the exercise's JSON map and keeps the other named
     * lists. It reads the current JSON, edits the map and writes the whole map back with the same
     * name filter.
     */
    public static void updateWarmupsSetsForUser(String warmUpsSetsName, String exerciseName, List warmUpSets) {
        String[] projection = new String[] {
                "_id",
                "exercise",
                "warmup_sets" };
        String where = "exercise=?";
        String[] whereArgs = new String[] { exerciseName };
        Cursor exerciseCursor = context.getContentResolver().query(uri, projection, where, whereArgs, null);

        Gson gson = new Gson();
        if (exerciseCursor.moveToFirst()) {
            String warmUpSetsInfo = exerciseCursor.getString(exerciseCursor.getColumnIndex("warmup_sets"));
            exerciseCursor.close();

            Type nestedMapType = new TypeToken<Map<String, List<Map<String, Integer>>>>(){}.getType();
            Map<String, List<Map<String, Integer>>> map = gson.fromJson(warmUpSetsInfo, nestedMapType);

            // A missing or empty warmup_sets value parses to null, so a fresh insertion-ordered
            // map starts the JSON.
            if (map == null) {
                map = new LinkedTreeMap<>();
            }

            // Gson builds its maps as LinkedTreeMap, which keeps insertion order, so removing and
            // then putting moves this name to the end of the serialized JSON.
            if (map.containsKey(warmUpsSetsName)) {
                map.remove(warmUpsSetsName);
            }
            map.put(warmUpsSetsName, warmUpSets);

            ContentValues contentValues = new ContentValues();

            String setJson = gson.toJson(map);
            contentValues.put("warmup_sets", setJson);

            // The rewrite reuses the name filter, so every row with this name receives the same
            // JSON.
            context.getContentResolver().update(uri, contentValues, where, whereArgs);
        } else {
            exerciseCursor.close();
            // An unknown exercise is only logged, and nothing is written.
            Log.i("ExerciseDbUtils", "Couldnt find exercise "+exerciseName);
        }
    }
}
