/*
 * Drives the Exercises page of MainActivity, its category list, through adding, renaming and
 * deleting categories, and checks the results in the database as well as on screen. Each test
 * first adds user "Ann", opens the page from the first drawer list and waits for "Abs" to appear.
 * The helpers click or long-press and then idle the main looper, so dialogs and toasts exist
 * before they are read. position and waitFor find rows by their text, while count reads the
 * categories table directly.
 */
package rentarel.gymbuddy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import rentarel.gymbuddy.PlayStoreHost;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.providers.SetsDBContentProvider;
import rentarel.gymbuddy.utilities.CategoriesDBUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.UsersUtils;

/** The Exercises page of MainActivity: the list of categories and what its button and long press offer. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    private MainActivity main;
    /**
     * The page's category list, found again by openCategoriesPage before each test and read by
     * position and waitFor.
     */
    private ListView list;

    @Before
    public void openCategoriesPage() throws InterruptedException {
        PlayStoreHost.bindBilling();
        UsersUtils.addUser("Ann");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView pages = main.findViewById(R.id.drawerlist1);
        // Row 1 of the first drawer list is the Exercises page. idleFor then advances the main
        // looper clock by 200 ms, so tasks posted with a delay inside that window also run.
        pages.performItemClick(pages.getAdapter().getView(1, null, pages), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        list = main.findViewById(R.id.exercise_tab_list);
        waitFor("Abs");
    }

    @Test
    public void addFromTheButtonRefusesEmptyAndDuplicateNames() throws InterruptedException {
        assertEquals(main.getString(R.string.categories), main.getSupportActionBar().getTitle());
        // An empty name is refused with a toast. "Chest" already exists, so it is refused too, and
        // the table still holds one "Chest" row.
        addCategory("");
        assertEquals(main.getString(R.string.please_enter_category_name), ShadowToast.getTextOfLatestToast());
        addCategory("Chest");
        assertEquals(main.getString(R.string.category_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("Chest"));
        // A refused name leaves the dialog showing, so the same dialog takes the next try.
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        // The padded " Legs " must end up as exactly one "Legs" row, so the name is stored
        // trimmed.
        save(again, " Legs ");
        waitFor("Legs");
        assertEquals(1, count("Legs"));
    }

    @Test
    public void renameReachesExercisesAndSets() throws InterruptedException {
        // Sets of older versions carry their category; nothing in this one writes it.
        ContentValues set = new ContentValues();
        set.put("exercise", "Barbell Bench Press");
        set.put("category", "Chest");
        // Inserted straight through the content provider, so this set row carries a category
        // column that the rename has to update.
        main.getContentResolver().insert(SetsDBContentProvider.CONTENT_URI, set);
        // Option 0 of the long-press menu is rename; it opens a framework AlertDialog prefilled
        // with the current name.
        longPressOption("Chest", 0);
        android.app.AlertDialog rename = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.dialog_single_input_edittext);
        assertEquals("Chest", name.getText().toString());
        name.setText("Pecs");
        click(rename.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        waitFor("Pecs");

        assertEquals(0, count("Chest"));
        assertEquals("Pecs", ExercisesDBUtils.getExerciseCategory("Barbell Bench Press"));
        Cursor sets = main.getContentResolver().query(SetsDBContentProvider.CONTENT_URI,
                new String[] {"category"}, null, null, null);
        // Reads the first set row, which the test expects to be the one inserted above.
        sets.moveToFirst();
        assertEquals("Pecs", sets.getString(sets.getColumnIndexOrThrow("category")));
        sets.close();
    }

    @Test
    public void deleteAsksFirstAndKeepsTheExercises() throws InterruptedException {
        // Option 1 is delete. It first shows a confirmation naming the category, and the row stays
        // in the table until that is accepted.
        longPressOption("Chest", 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("Chest"));
        assertEquals(1, count("Chest"));
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // Polls up to 200 rounds of 10 ms until the row has left the list.
        for (int i = 0; i < 200 && position("Chest") >= 0; i++)
            idleAfter(10);
        assertEquals(-1, position("Chest"));
        assertEquals(0, count("Chest"));
        // The exercise that belonged to the deleted category still reports "Chest" as its
        // category.
        assertEquals("Chest", ExercisesDBUtils.getExerciseCategory("Barbell Bench Press"));
    }

    private void addCategory(String name) {
        click(main.findViewById(R.id.fab));
        save((AlertDialog) ShadowDialog.getLatestDialog(), name);
    }

    private static void save(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.dialog_single_input_edittext)).setText(name);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private void longPressOption(String category, int option) {
        int position = position(category);
        View row = list.getAdapter().getView(position, null, list);
        // Calls the long-click listener directly, passing the position as the row id, then picks
        // the menu option by its index.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        android.app.AlertDialog options = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = options.getListView();
        items.performItemClick(items.getAdapter().getView(option, null, items), option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int position(String category) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((TextView) list.getAdapter().getView(i, null, list)).getText().toString().equals(category))
                return i;
        // Returns -1 when no row has that text, which waitFor and the delete test treat as absent.
        return -1;
    }

    /** Waits until the page's loader has shown the category. */
    private void waitFor(String category) throws InterruptedException {
        // Gives up after 200 rounds of about 10 ms, then fails with the category name as the
        // assertion message.
        for (int i = 0; i < 200 && (list.getAdapter() == null || position(category) < 0); i++)
            idleAfter(10);
        assertTrue(category, position(category) >= 0);
    }

    /**
     * Sleeps so the loader thread can finish, then runs what it posted to the main looper. An
     * interrupt becomes an unchecked exception, so callers need no throws clause.
     */
    private static void idleAfter(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts matching rows in the categories cursor rather than in the list, so a duplicate in the
     * table is caught even if the list looks right.
     */
    private static int count(String category) {
        int count = 0;
        Cursor c = CategoriesDBUtils.getAllCategoriesCursor();
        while (c.moveToNext())
            if (c.getString(c.getColumnIndexOrThrow("category")).equals(category))
                count++;
        c.close();
        return count;
    }
}
