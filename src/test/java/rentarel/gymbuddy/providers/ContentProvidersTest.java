/*
 * Robolectric tests that drive five content providers through the application's ContentResolver,
 * each writing rows, reading them back with the wrappers' projections, selections and sort orders,
 * then updating and deleting while checking the returned row counts. Most checks after a write go
 * through count, which queries only _id under a selection and returns how many rows match. The
 * last test registers an observer on the sets collection URI and checks that an insert reaches it
 * once the main looper has run. Values go in as strings, and numeric columns are read back with
 * getDouble.
 */
package rentarel.gymbuddy.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The five providers the *DBUtils classes wrap, driven through the ContentResolver with the same
 * values, selections and sort orders those classes use.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {

    /**
     * Set again by setUp before every test, so each test method uses the resolver of the current
     * Robolectric application.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void setsInsertQueryUpdateDelete() {
        Uri uri = SetsDBContentProvider.CONTENT_URI;
        // SetsDBUtils.saveNewSet
        resolver.insert(uri, set("Bench Press", "Ann", "2024/05/01", "100", "5"));
        // Ann has two rows on the same date and Bob has one, so the max query must filter by user
        // and pick 120 over 100, and the later delete must remove exactly Ann's two rows.
        resolver.insert(uri, set("Bench Press", "Ann", "2024/05/01", "120", "3"));
        resolver.insert(uri, set("Bench Press", "Bob", "2024/05/01", "80", "8"));

        // SetsDBUtils.getMaxWeightForDate: "limit 1" rides on the sort order
        Cursor max = resolver.query(uri, new String[] {"_id", "weight", "reps"},
                "exercise=? and user=? and date=?", new String[] {"Bench Press", "Ann", "2024/05/01"},
                "weight DESC limit 1");
        // Only one row comes back, although both of Ann's rows match the selection, because the
        // limit clause is appended to the sort order.
        assertEquals(1, max.getCount());
        assertTrue(max.moveToFirst());
        assertEquals(120.0, max.getDouble(max.getColumnIndexOrThrow("weight")), 0.001);
        // The primary key of the 120 row, so that the update below changes that row and no other.
        int rowId = max.getInt(max.getColumnIndexOrThrow("_id"));
        max.close();

        // SetsDBUtils.updateSet
        ContentValues values = new ContentValues();
        values.put("weight", "125");
        values.put("reps", "2");
        values.put("comment", "PR");
        // The update returns the number of rows changed, which is 1 because the selection is on
        // the unique _id.
        assertEquals(1, resolver.update(uri, values, "_id=?", new String[] {String.valueOf(rowId)}));
        Cursor updated = resolver.query(uri, new String[] {"weight", "comment"}, "_id=?",
                new String[] {String.valueOf(rowId)}, null);
        assertTrue(updated.moveToFirst());
        // The weight was written as the string "125" and comes back as 125.0 through getDouble.
        assertEquals(125.0, updated.getDouble(0), 0.001);
        assertEquals("PR", updated.getString(1));
        updated.close();

        // SetsDBUtils.deleteSetsForUserAndExercise
        assertEquals(2, resolver.delete(uri, "user=? and exercise=?", new String[] {"Ann", "Bench Press"}));
        assertEquals(0, count(uri, "exercise=? and user=?", "Bench Press", "Ann"));
        assertEquals(1, count(uri, "exercise=? and user=?", "Bench Press", "Bob"));
    }

    @Test
    public void exercisesInsertQueryUpdateDelete() {
        Uri uri = ExercisesDBContentProvider.CONTENT_URI;
        // ExercisesDBUtils.addNewExercise
        ContentValues values = new ContentValues();
        values.put("exercise", "Zercher Squat");
        values.put("category", "Legs");
        values.put("exercise_type", "barbell");
        // The row is added next to the rows the provider already holds; the Chest count below only
        // needs more than zero of those.
        resolver.insert(uri, values);

        // ExercisesDBUtils.getExerciseType
        Cursor type = resolver.query(uri, new String[] {"_id", "exercise", "exercise_type"}, "exercise=?",
                new String[] {"Zercher Squat"}, null);
        assertTrue(type.moveToFirst());
        assertEquals("barbell", type.getString(type.getColumnIndexOrThrow("exercise_type")));
        type.close();
        // seeded rows are there too
        assertTrue(count(uri, "category=?", "Chest") > 0);

        // ExercisesDBUtils.updateCategoryForExercise
        ContentValues category = new ContentValues();
        category.put("category", "Back");
        // The update matches on the name, so it returns 1 as long as only the one Zercher Squat
        // row exists.
        assertEquals(1, resolver.update(uri, category, "exercise=?", new String[] {"Zercher Squat"}));
        // A like pattern with wildcards at both ends finds the renamed row, and the count of 1
        // shows that no other row matches both the pattern and the Back category.
        assertEquals(1, count(uri, "category=? and exercise like ?", "Back", "%Zercher%"));

        // ExercisesDBUtils.deleteExerciseWithName
        assertEquals(1, resolver.delete(uri, "exercise=?", new String[] {"Zercher Squat"}));
        assertEquals(0, count(uri, "exercise=?", "Zercher Squat"));
    }

    @Test
    public void categoriesInsertQueryUpdateDelete() {
        Uri uri = CategoriesDBContentProvider.CONTENT_URI;
        // CategoriesDBUtils.saveNewCategory
        ContentValues values = new ContentValues();
        values.put("category", "Forearms");
        resolver.insert(uri, values);

        // CategoriesDBUtils.categoryExists
        assertEquals(1, count(uri, "category=?", "Forearms"));

        // CategoriesDBUtils.updateCategoryName
        ContentValues renamed = new ContentValues();
        renamed.put("category", "Grip");
        // Renaming changes the value that later lookups select on, so the old name must count 0
        // and the new name must count 1.
        assertEquals(1, resolver.update(uri, renamed, "category=?", new String[] {"Forearms"}));
        assertEquals(0, count(uri, "category=?", "Forearms"));
        assertEquals(1, count(uri, "category=?", "Grip"));

        // CategoriesDBUtils.deleteCategory
        assertEquals(1, resolver.delete(uri, "category=?", new String[] {"Grip"}));
        assertEquals(0, count(uri, "category=?", "Grip"));
    }

    @Test
    public void bodyWeightInsertQueryUpdateDelete() {
        Uri uri = BodyWeightDBContentProvider.CONTENT_URI;
        // BodyWeightDBUtils.saveWeight
        ContentValues values = new ContentValues();
        values.put("date", "2024/05/01");
        values.put("user", "Ann");
        values.put("weight", "150.5");
        values.put("uuid", "abc");
        resolver.insert(uri, values);

        // BodyWeightDBUtils.getWeightForUserOnDate
        Cursor c = resolver.query(uri, new String[] {"_id", "weight"}, "user=? and date=?",
                new String[] {"Ann", "2024/05/01"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(150.5, c.getDouble(c.getColumnIndexOrThrow("weight")), 0.001);
        int id = c.getInt(c.getColumnIndexOrThrow("_id"));
        c.close();

        // BodyWeightDBUtils.updateWeightForId
        ContentValues weight = new ContentValues();
        weight.put("weight", "149");
        assertEquals(1, resolver.update(uri, weight, "_id=?", new String[] {String.valueOf(id)}));
        // The selection compares weight with the string "149", the same form that was written, and
        // finds the one updated row.
        assertEquals(1, count(uri, "user=? and weight=?", "Ann", "149"));

        // BodyWeightDBUtils.deleteItemWithId
        assertEquals(1, resolver.delete(uri, "_id =?", new String[] {String.valueOf(id)}));
        assertEquals(0, count(uri, "user=?", "Ann"));
    }

    @Test
    public void bodyFatInsertQueryUpdateDelete() {
        Uri uri = BodyFatDBContentProvider.CONTENT_URI;
        // BodyFatDBUtils.saveBodyFat
        ContentValues values = new ContentValues();
        values.put("date", "2024/05/01");
        values.put("user", "Ann");
        values.put("bodyfat", "18.5");
        values.put("uuid", "def");
        resolver.insert(uri, values);

        // BodyFatDBUtils.getBodyFatForUserOnDate
        Cursor c = resolver.query(uri, new String[] {"_id", "bodyfat"}, "user=? and date=?",
                new String[] {"Ann", "2024/05/01"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(18.5, c.getDouble(c.getColumnIndexOrThrow("bodyfat")), 0.001);
        c.close();

        // BodyFatDBUtils.updateUserName
        ContentValues user = new ContentValues();
        user.put("user", "Anna");
        // Updating the user column renames the owner of the body fat row, so the delete below has
        // to select on the new name.
        assertEquals(1, resolver.update(uri, user, "user=?", new String[] {"Ann"}));
        assertEquals(1, count(uri, "user=?", "Anna"));

        // BodyFatDBUtils.deleteForUser
        assertEquals(1, resolver.delete(uri, "user =?", new String[] {"Anna"}));
        assertEquals(0, count(uri, "user=?", "Anna"));
    }

    /**
     * Loaders reload on the provider's notifyChange for the URI their cursor was queried on.
     */
    @Test
    public void changesNotifyObserversOfTheCollection() {
        // A one-element array lets the anonymous observer set a flag that the test method can read
        // afterwards.
        final boolean[] notified = new boolean[1];
        Uri uri = SetsDBContentProvider.CONTENT_URI;
        Cursor cursor = resolver.query(uri, new String[] {"_id"}, null, null, null);
        // The cursor is registered for notifications on the collection URI itself, the URI the
        // observer below watches.
        assertEquals(uri, cursor.getNotificationUri());
        // Passing true for descendants also reports changes made on URIs beneath the collection
        // URI.
        resolver.registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified[0] = true;
            }
        });
        // The flag is still false before the insert, so the later true can only come from that
        // insert.
        assertFalse(notified[0]);
        resolver.insert(uri, set("Deadlift", "Ann", "2024/05/02", "200", "1"));
        // Runs any work queued on the main looper, so a notification sent through it has arrived
        // before the flag is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(notified[0]);
        cursor.close();
    }

    /**
     * Fills the columns the save wrapper writes, with an empty comment and workout and a fixed
     * exercise type; the uuid joins user, date and weight, so Ann's 100 and 120 rows on one date
     * still get different uuids.
     */
    private static ContentValues set(String exercise, String user, String date, String weight, String reps) {
        ContentValues values = new ContentValues();
        values.put("exercise", exercise);
        values.put("user", user);
        values.put("comment", "");
        values.put("date", date);
        values.put("weight", weight);
        values.put("reps", reps);
        values.put("exercise_type", "weight&reps");
        values.put("workout", "");
        values.put("uuid", user + date + weight);
        return values;
    }

    /**
     * Queries only _id under the given selection and arguments, takes the row count and closes the
     * cursor before returning it.
     */
    private int count(Uri uri, String selection, String... args) {
        Cursor cursor = resolver.query(uri, new String[] {"_id"}, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
