/*
 * Wraps a content provider's single workout table in static helpers that build projections,
 * selections and content values and pass them to the app-wide content resolver. Each row carries a
 * workout name, an exercise name and a user. A row whose exercise is the empty string stands for
 * the workout itself, while rows with a non-empty exercise are the exercises inside it, ordered by
 * position and optionally grouped into supersets. Readers filter on that empty-string rule and
 * writers set it, and the add methods call getNextPostion first so each new exercise lands after
 * the highest existing position. Loaders and cursors are handed back to callers, while the list
 * and scalar helpers read their cursors directly.
 */
package rentarel.gymbuddy.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.UUID;

import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.providers.WorkoutsDBContentProvider;

/**
 * WorkoutsDBUtils provides an easier to use wrapper around our workout database
 */
public class WorkoutsDBUtils {

    /**
     * Application context taken once at class load, so every helper can reach the content resolver
     * without a caller passing a context.
     */
    private static Context context = GymBuddyApplication.getAppContext();
    /**
     * Every query, insert, update and delete here goes to this one provider address;
     * getNextPostion and getPositionForId name the same constant directly.
     */
    private static Uri uri = WorkoutsDBContentProvider.CONTENT_URI;

    /**
     * Builds a loader for the current user's workout header rows, one per workout, sorted by name;
     * a CursorLoader runs the query off the main thread and hands the cursor to the caller's
     * loader callbacks.
     */
    public static Loader<Cursor> getAllWorkoutsForCurrentUserLoader() {
        String projection[] = new String[]{
                "_id",
                "workout",
                "exercise"};

        // The second argument is the empty string, which matches header rows only; the arguments
        // follow the order of the two placeholders in the selection.
        String selectionArgs[] = new String[]{
                PreferencesUtils.getCurrentUser(),
                ""};

        String selection = "user=? and exercise =?";

        String sortOrder = "workout ASC";
        return new CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Loader for the exercise rows of one workout and the given user, in position order, with the
     * superset columns needed to show groups.
     */
    public static Loader<Cursor> getAllForWorkoutLoader(String workout, String user) {

        String projection[] = new String[]{
                "_id",
                "workout",
                "exercise",
                "position",
                "number_sets",
                "is_superset",
                "superset_group",
                "superset_position"};
        // exercise !=? with an empty argument drops the workout's header row, leaving only its
        // exercises.
        String selection = "workout=? and exercise !=? and user=?";
        String selectionArgs[] = new String[]{
                workout,
                "",
                user
        };

        String sortOrder = "position ASC";
        return new CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Adds a new workout for the current user to the database
     *
     * @param workout The name of the workout to be added
     */
    public static void addNewWorkout(String workout) {
        // A header row: the empty exercise marks it as the workout itself, and no position is set
        // because header rows are excluded from position lookups.
        ContentValues contentValues = new ContentValues();
        contentValues.put("workout", workout);
        contentValues.put("exercise", "");
        contentValues.put("user", PreferencesUtils.getCurrentUser());
        // randomUUID gives 36 characters with four hyphens; stripping them leaves a 32-character
        // hex identifier, the same form written by every insert in this class.
        contentValues.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        context.getContentResolver().insert(uri, contentValues);
    }

    /**
     * Same header row as addNewWorkout, but owned by the named user instead of the one from
     * preferences.
     */
    public static void addNewWorkoutForUser(String workout, String userName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("workout", workout);
        contentValues.put("exercise", "");
        contentValues.put("user", userName);
        contentValues.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        context.getContentResolver().insert(uri, contentValues);
    }

    /**
     * Deletes the entry of a specified workout of a user from the database
     *
     * @param workout The name of the workout to be deleted
     */
    public static void deleteWorkout(String workout, String userName) {
        // Matching exercise against the empty string limits the delete to the header row; exercise
        // rows that share the workout name are not matched by this selection.
        String selection = String.format("%s=? and %s=? and %s=?",
                "workout",
                "exercise",
                "user");
        String selectionArgs[] = new String[]{
                workout,
                "",
                userName
        };
        context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    /**
     * Deletes an exercise from the database based on the passed in id
     *
     * @param id The id of the exercise that should be deleted
     */
    public static void deleteExerciseWithId(int id) {
        // Removes exactly the row with this _id, whichever workout or user it belongs to.
        String selection = "_id=?";
        String selectionArgs[] = new String[]{String.valueOf(id)};
        context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    /**
     * Deletes all exercises from the database with the passed in name
     *
     * @param name The name of the exercise that should be deleted
     */
    public static void deleteExerciseWithName(String name) {
        // Matches on exercise name alone, so the exercise is removed from every workout of every
        // user; String.valueOf turns a null name into the text null rather than failing.
        String selection = "exercise=?";
        String selectionArgs[] = new String[]{String.valueOf(name)};
        context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    /**
     * Update an exercise
     *
     * @param id       the id of the row to update
     * @param position the new position of the row
     * @param sets     the new sets for the row
     */
    public static void updateExerciseWithId(int id, int position, int sets) {
        // Writes position and set count together for one row identified by _id.
        String selection = "_id=?";
        ContentValues contentValues = new ContentValues();
        contentValues.put("position", position);
        contentValues.put("number_sets", sets);
        String selectionArgs[] = new String[]{String.valueOf(id)};
        context.getContentResolver().update(uri, contentValues, selection, selectionArgs);
    }

    public static void updateWorkoutName(String oldName, String newName) {
        // Every row carrying the old name is renamed, header and exercises alike and across users,
        // so exercises stay attached to their workout by name.
        String selection = "workout=?";
        ContentValues contentValues = new ContentValues();
        contentValues.put("workout", newName);
        String selectionArgs[] = new String[]{oldName};
        context.getContentResolver().update(uri, contentValues, selection, selectionArgs);
    }

    public static void updateExerciseName(String oldname, String newName) {
        // Renames the exercise wherever it appears, in all workouts and for all users.
        String selection = "exercise=?";
        ContentValues contentValues = new ContentValues();
        contentValues.put("exercise", newName);
        String selectionArgs[] = new String[]{oldname};
        context.getContentResolver().update(uri, contentValues, selection, selectionArgs);
    }

    public static void updateNumberSets(String workout, String exercise, int sets) {
        // Targets the current user's rows for one exercise in one workout; if the same exercise
        // was added twice, each copy gets the new count.
        String selection = String.format("%s=? and %s=? and %s=?",
                "workout", "exercise", "user");
        ContentValues contentValues = new ContentValues();
        contentValues.put("number_sets", sets);
        String selectionArgs[] = new String[]{workout, exercise, PreferencesUtils.getCurrentUser()};
        context.getContentResolver().update(uri, contentValues, selection, selectionArgs);
    }

    /**
     * Inserts an exercise row at the end of the workout; is_superset is stored as given and no set
     * count is written here.
     */
    public static void addExercise(String workoutName, String exerciseName, int isSuperset) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("workout", workoutName);
        contentValues.put("exercise", exerciseName);
        // Read before the insert so the new row takes the highest position plus one.
        contentValues.put("position", getNextPostion(workoutName));
        contentValues.put("is_superset", isSuperset);
        contentValues.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        contentValues.put("user", PreferencesUtils.getCurrentUser());
        context.getContentResolver().insert(uri, contentValues);
    }

    /**
     * Like addExercise, but also records which superset group the exercise joins and its place
     * inside that group.
     */
    public static void addSupersetExercise(String workoutName, String exerciseName, int isSuperset, int supersetGroup, int supersetPosition) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("workout", workoutName);
        contentValues.put("exercise", exerciseName);
        contentValues.put("position", getNextPostion(workoutName));
        contentValues.put("is_superset", isSuperset);
        contentValues.put("superset_group", supersetGroup);
        contentValues.put("superset_position", supersetPosition);
        contentValues.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        contentValues.put("user", PreferencesUtils.getCurrentUser());
        context.getContentResolver().insert(uri, contentValues);
    }

    /**
     * Returns the position after the highest exercise position of the workout, or 1 if it has none
     */
    private static int getNextPostion(String workoutName) {
        // Only exercise rows count, since header rows carry the empty exercise name.
        String projection[] = new String[]{
                "_id",
                "position"};

        String selection = "workout=? and exercise !=?";

        String selectionArgs[] = new String[]{
                workoutName,
                ""
        };

        // Sorting positions from high to low puts the largest first, so the first row holds the
        // maximum.
        String sortOrder = "position DESC limit 1";
        Cursor cursor = context.getContentResolver().query(WorkoutsDBContentProvider.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        int nextPosition;
        // Example: exercises at positions 1, 2 and 5 give 6; a workout with no exercises yet makes
        // moveToFirst false and yields 1.
        if (cursor.moveToFirst()) {
            nextPosition = cursor.getInt(cursor.getColumnIndex("position")) + 1;
        } else {
            nextPosition = 1;
        }
        return nextPosition;
    }

    /**
     * The flag goes in as 1 or 0, the integer form getAllSupersetsCursor filters on.
     */
    public static void updateExerciseSuperset(int id, boolean isSuperset, int supersetPosition, int supersetGroup) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_superset", (isSuperset) ? 1 : 0);
        contentValues.put("superset_position", supersetPosition);
        contentValues.put("superset_group", supersetGroup);
        String selection = String.format("%s=?", "_id");
        String selectionArgs[] = new String[]{
                String.valueOf(id)
        };
        context.getContentResolver().update(uri, contentValues, selection, selectionArgs);
    }

    /**
     * Returns the positions within one superset group of the current user's workout, lowest
     * first. The caller owns the cursor.
     */
    public static Cursor getSupersetPositions(String selectedWorkout, int superset_group) {
        String[] projection = {
                "_id",
                "superset_position"
        };
        // Rows are matched by workout, group number and current user, so a group number is read
        // within one user's workout only.
        String selection = String.format("%s=? and %s=? and %s=?",
                "workout", "superset_group", "user");
        String selectionArgs[] = new String[]{selectedWorkout, String.valueOf(superset_group), PreferencesUtils.getCurrentUser()};
        String sortOrder = "superset_position ASC";

        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Sets the list position and all superset fields of one row in a single update rather than in
     * separate writes.
     */
    public static void updatePositionAndSuperset(int id, int position, boolean isSuperset, int superset_group, int superset_position) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_superset", (isSuperset) ? 1 : 0);
        contentValues.put("superset_position", superset_position);
        contentValues.put("superset_group", superset_group);
        contentValues.put("position", position);
        String selection = String.format("%s=?", "_id");
        String selectionArgs[] = new String[]{
                String.valueOf(id)};
        context.getContentResolver().update(uri, contentValues, selection, selectionArgs);
    }

    /**
     * Precondition: a row with this id exists; with no row the cursor has no current position to
     * read a value from.
     */
    public static int getPositionForId(int id) {
        String projection[] = new String[]{
                "_id",
                "position"};

        String selection = "_id =?";

        String selectionArgs[] = new String[]{
                String.valueOf(id)
        };

        // _id is unique, so at most one row matches and the sort order does not change which row
        // is read.
        String sortOrder = "position DESC limit 1";
        Cursor cursor = context.getContentResolver().query(WorkoutsDBContentProvider.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        cursor.moveToFirst();
        return cursor.getInt(cursor.getColumnIndex("position"));
    }

    /**
     * Returns every row flagged as a superset member, for all users and workouts, lowest _id
     * first; the caller holds the cursor.
     */
    public static Cursor getAllSupersetsCursor() {
        String projection[] = new String[]{
                "_id",
                "workout",
                "exercise",
                "number_sets"
        };
        String selection = String.format("%s=?", "is_superset");
        // Matches the 1 written for true by updateExerciseSuperset and updatePositionAndSuperset.
        String selectionArgs[] = new String[]{String.valueOf(1)};
        String sortOrder = "_id ASC";
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Updates all instances of a user name to a new specified user name
     *
     * @param oldUserName The old name of the user to be changed
     * @param newUserName The new name of the user
     */
    public static void updateUserName(String oldUserName, String newUserName) {
        // Moves every row, headers and exercises, to the new name in one update, so the user's
        // workouts stay grouped under that name.
        ContentValues contentValues = new ContentValues();
        contentValues.put("user", newUserName);

        String selection = "user=?";

        String selectionArgs[] = new String[]{oldUserName};
        context.getContentResolver().update(uri, contentValues, selection, selectionArgs);
    }

    /**
     * Deletes all instances of a user from the database
     */
    public static void deleteWorkoutsForUser(String userName) {

        // Deletes both header and exercise rows owned by the user.
        String selection = "user=?";

        String selectionArgs[] = new String[]{userName};
        context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    /**
     * Creates a list off all workouts in the database and returns them as a strings
     *
     * @return an arraylist of the workouts
     */
    public static ArrayList<String> getAllWorkouts() {
        // Collects distinct workout names from all rows of all users.
        ArrayList<String> workouts = new ArrayList<>();
        String[] projection = {
                "_id",
                "workout",
        };

        String sortOrder = "_id DESC";

        // No selection, so exercise rows are read too; their workout names repeat their header's
        // name and are dropped by the contains check.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);

        //create a List<String> from the Cursor
        cursor.moveToFirst();
        // Names keep the order in which they are first met under _id DESC. Example: rows 3 Legs, 2
        // Arms, 1 Legs give Legs, Arms. contains scans the whole list, so the cost grows with rows
        // times distinct names.
        while (!cursor.isAfterLast()) {
            String workoutName = cursor.getString(cursor.getColumnIndex("workout"));
            if (!workouts.contains(workoutName))
                workouts.add(workoutName);
            cursor.moveToNext();
        }
        return workouts;
    }

    /**
     * Creates a list off all workouts of a user in the database and returns them as a strings
     *
     * @return an arraylist of the workouts
     */
    public static ArrayList<String> getAllWorkoutForUser(String user) {
        ArrayList<String> workouts = new ArrayList<>();
        String[] projection = {
                "_id",
                "workout",
        };

        String selectionArgs[] =
                new String[]{user};

        String selection = "user=?";

        String sortOrder = "_id DESC";

        // Same distinct-name walk as getAllWorkouts, limited to one user's rows.
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

        //create a List<String> from the Cursor
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String workoutName = cursor.getString(cursor.getColumnIndex("workout"));
            if (!workouts.contains(workoutName))
                workouts.add(workoutName);
            cursor.moveToNext();
        }
        return workouts;
    }

    /**
     * A cursor with all the exercise info for a workout
     *
     * @param workout The workout that should be used in the cursor
     * @return The cursor with the workouts
     */
    public static Cursor getAllForWorkoutCursor(String workout) {
        // Includes uuid, unlike the loaders, and matches the workout name without a user filter,
        // so rows of every user with that workout name come back.
        String projection[] = new String[]{
                "_id",
                "workout",
                "exercise",
                "position",
                "number_sets",
                "is_superset",
                "superset_group",
                "superset_position",
                "uuid"};

        String sortOrder = "position ASC";

        String selection = "workout=? and exercise !=?";
        String selectionArgs[] = new String[]{workout, ""};

        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Queries the database to see if a workout item exists in it
     *
     * @param uuid The uuid of the workout item to be checked in the database
     */
    public static boolean workoutItemExists(String uuid) {
        // moveToFirst is true only when at least one row carries this uuid; an
        // IllegalArgumentException from the query is reported as not found.
        try {
            String[] projection = {
                    "_id",
                    "uuid",
            };

            String selectionArgs[] = new String[]{uuid};
            String selection = String.format("%s=?",
                    "uuid");

            return context.getContentResolver().
                    query(uri, projection, selection, selectionArgs, null).moveToFirst();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * updates uuids in the database
     */
    public static void updateUUID(String id, String uuid) {
        // Overwrites the uuid of one row; the id arrives as text and is bound to the _id
        // placeholder.
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", uuid);

        String selection = "_id=?";

        String selectionArgs[] = new String[]{id};
        context.getContentResolver().update(uri, contentValues, selection, selectionArgs);
    }

    /**
     * Creates a cursor with the workouts of a user
     */
    public static Cursor getAllWorkoutsForUserCursor(String userName) {
        // Cursor counterpart of getAllWorkoutsForCurrentUserLoader for a named user, with uuid
        // added; header rows only, sorted by name.
        String[] projection = {
                "_id",
                "workout",
                "exercise",
                "uuid"
        };

        String sortOrder = "workout ASC";

        String selection = "user=? and exercise =?";
        String selectionArgs[] = new String[]{userName, ""};

        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Creates a cursor with all the workouts
     */
    public static Cursor getAllWorkoutsCursor() {
        // Header rows of all users sorted by workout name, so equal names from different users sit
        // next to each other.
        String[] projection = {
                "_id",
                "workout",
                "exercise",
                "uuid"
        };

        String sortOrder = "workout ASC";

        String selection = "exercise=?";
        String selectionArgs[] = new String[]{""};

        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

    }

    /**
     * Exercise rows of one user's workout in position order; the same rows as
     * getAllForWorkoutLoader, but returned as a cursor the caller holds.
     */
    public static Cursor getExercisesForWorkoutAndUser(String workout, String userName) {
        String[] projection = {
                "_id",
                "exercise",
                "position",
                "number_sets",
                "is_superset",
                "superset_group",
                "superset_position"
        };

        String selection = String.format("%s=? and %s=? and %s!=?",
                "workout", "user", "exercise");
        String selectionArgs[] =
                new String[]{workout, userName, ""};
        String sortOrder = "position ASC";
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Inserts a copy for another user with a fresh uuid and the given set count; the position
     * comes from getNextPostion on the workout name.
     */
    public static void copyExerciseForUser(String workoutName, String exerciseName, int superset, String userTo, int numSets) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("workout", workoutName);
        contentValues.put("exercise", exerciseName);
        contentValues.put("position", getNextPostion(workoutName));
        contentValues.put("is_superset", superset);
        contentValues.put("number_sets", numSets);
        contentValues.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        contentValues.put("user", userTo);
        context.getContentResolver().insert(uri, contentValues);
    }

    /**
     * Superset variant of the copy, keeping the group and in-group position as passed.
     */
    public static void copySupersetExerciseForUser(String workoutName, String exerciseName, int numSets, int superset, int supersetGroup, int supersetPosition, String userTo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("workout", workoutName);
        contentValues.put("number_sets", numSets);
        contentValues.put("exercise", exerciseName);
        contentValues.put("position", getNextPostion(workoutName));
        contentValues.put("is_superset", superset);
        contentValues.put("superset_group", supersetGroup);
        contentValues.put("superset_position", supersetPosition);
        contentValues.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        contentValues.put("user", userTo);
        context.getContentResolver().insert(uri, contentValues);
    }

    /**
     * Gets the information about a specific workout
     */
    public static String getWorkoutInfo(String workout) {
        // Reads workout_info from the first row with this workout name; with no such row the empty
        // string is returned.
        String[] projection = {
                "_id",
                "workout_info"
        };

        String selection = String.format("%s=?",
                "workout");
        String selectionArgs[] = new String[]{workout};

        Cursor workoutInfoCursor = context.getContentResolver().
                query(uri, projection, selection, selectionArgs, null);

        String workoutInfo = "";
        if (workoutInfoCursor.moveToFirst()) {
            workoutInfo = workoutInfoCursor.getString(workoutInfoCursor.getColumnIndex(
                    "workout_info"));
        }

        return workoutInfo;
    }

    /**
     * Sets the information for a specific workout
     */
    public static void setWorkoutInfo(String workout, String info) {
        // Writes the text to every row with this workout name, header and exercises alike, so
        // whichever row getWorkoutInfo reads first holds it.
        ContentValues contentValues = new ContentValues();
        contentValues.put("workout_info", info);

        String selection = "workout=?";

        String selectionArgs[] = new String[]{workout};

        context.getContentResolver().update(uri, contentValues, selection, selectionArgs);
    }
}
