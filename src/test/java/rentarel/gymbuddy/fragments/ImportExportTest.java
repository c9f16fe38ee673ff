/*
 * Robolectric tests of the Import/Export screen, which is reached by tapping the first item of the
 * main activity's second drawer list. openImportExport answers the first-run name dialog with
 * "Ann", gives Ann and Bob matching data whose names end in the user's name, then builds the
 * activity the tap started and stores it in backup. showTab switches tabs and finds the fragment
 * behind each one. dump renders the users, the unit setting and every row of the six tables as one
 * string, so comparing two dumps shows whether any stored value changed. The tests cover a zip
 * backup and restore, a per-user export imported into another user, and a CSV export.
 */
package rentarel.gymbuddy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rentarel.gymbuddy.PlayStoreHost;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.activities.BackupActivity;
import rentarel.gymbuddy.activities.MainActivity;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.providers.BodyFatDBContentProvider;
import rentarel.gymbuddy.providers.BodyWeightDBContentProvider;
import rentarel.gymbuddy.providers.CategoriesDBContentProvider;
import rentarel.gymbuddy.providers.ExercisesDBContentProvider;
import rentarel.gymbuddy.providers.SetsDBContentProvider;
import rentarel.gymbuddy.providers.WorkoutsDBContentProvider;
import rentarel.gymbuddy.utilities.BodyFatDBUtils;
import rentarel.gymbuddy.utilities.BodyWeightDBUtils;
import rentarel.gymbuddy.utilities.CategoriesDBUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.NumberSetsUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.UsersUtils;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;

/** Import/Export screen (drawer's second list, item 0): backup, restore, import and export. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    /**
     * The six tables the backup covers, in the order dump prints them; the backup test also clears
     * each of them before restoring.
     */
    private static final Uri[] TABLES = {CategoriesDBContentProvider.CONTENT_URI, ExercisesDBContentProvider.CONTENT_URI,
            WorkoutsDBContentProvider.CONTENT_URI, SetsDBContentProvider.CONTENT_URI,
            BodyWeightDBContentProvider.CONTENT_URI, BodyFatDBContentProvider.CONTENT_URI};

    /**
     * Set by openImportExport; showTab, dump and sharedIntent all read it, so each test must call
     * openImportExport first.
     */
    private BackupActivity backup;

    @Before
    public void start() {
        PlayStoreHost.bindBilling();
        // Marks external storage as mounted, because the export test reads the shared file from
        // the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the folders of the first test's files dir; each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** First start as Ann, a second user Bob, data for each, then the Import/Export screen. */
    private void openImportExport() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        HealthTest.settle();
        // On first start the main activity shows a name dialog; typing a name and confirming
        // creates the first user.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_single_input_edittext)).setText("Ann");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Robolectric does not launch started activities, so the intent that confirming the dialog
        // started is handed back to the same main activity as a new intent.
        c.newIntent(shadowOf(main).getNextStartedActivity());
        HealthTest.settle();
        // The suffix keeps each user's rows distinct, e.g. "Thrust Bob" in "Glutes Bob", so the
        // later assertions can tell which rows came from Ann's file.
        for (String user : new String[]{"Ann", "Bob"}) {
            UsersUtils.addUser(user);
            CategoriesDBUtils.saveNewCategory("Glutes " + user);
            ExercisesDBUtils.addNewExercise("Thrust " + user, "Glutes " + user, "Weight and Reps");
            // The weight is entered as 200; the CSV test expects 90.72 for this set in metric,
            // which is 200 × 0.45359 rounded to two places.
            SetsDBUtils.saveNewSet("Thrust " + user, user, "easy", "2026/01/02", "200", "5", "Weight and Reps", "");
            SetsDBUtils.saveNewSet("Thrust " + user, user, "", "2026/01/04", "210", "3", "Weight and Reps", "");
            WorkoutsDBUtils.addNewWorkoutForUser("Legs " + user, user);
            WorkoutsDBUtils.addExercise("Legs " + user, "Thrust " + user, 0);
            BodyWeightDBUtils.saveWeight(user, "2026/01/02", "180.5");
            BodyFatDBUtils.saveBodyFat(user, "2026/01/03", "15.5");
        }
        ListView more = main.findViewById(R.id.drawerlist2);
        // A tap is simulated by passing a row view built from the adapter; the intent it starts is
        // then used to build BackupActivity by hand.
        more.performItemClick(more.getAdapter().getView(0, null, more), 0, 0);
        backup = Robolectric.buildActivity(BackupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        HealthTest.settle();
    }

    /**
     * Positions 0, 1 and 2 map to BackupRestoreTab, ImportTab and ExportTab. The method returns
     * the view of the first attached fragment of that class, or null if there is none.
     */
    private View showTab(int position) {
        ((TabLayout) backup.findViewById(R.id.tab_layout)).getTabAt(position).select();
        HealthTest.settle();
        Class<?> type = new Class<?>[]{BackupRestoreTab.class, ImportTab.class, ExportTab.class}[position];
        for (Fragment f : backup.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        return null;
    }

    /** Every row of the six databases, the users and the unit setting. */
    private String dump() {
        // The first line holds the users and the unit setting, so a restore that lost either of
        // them would change the dump.
        StringBuilder sb = new StringBuilder(UsersUtils.getUsersArray() + " " + PreferencesUtils.getUnitSystem() + "\n");
        for (Uri table : TABLES) {
            // Sorting by _id gives a fixed row order, so equal data always yields an identical
            // string. Each cell ends with '|' and each row with a newline.
            Cursor c = backup.getContentResolver().query(table, null, null, null, "_id");
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++)
                    sb.append(c.getString(i)).append('|');
                sb.append('\n');
            }
            c.close();
        }
        return sb.toString();
    }

    /**
     * Returns the row count and closes the cursor, so a query can be passed inline without leaking
     * it.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The intent offered through the chooser the screen started last. */
    private Intent sharedIntent() {
        // Exports wrap their send intent in a chooser; this asserts the chooser action and returns
        // the wrapped intent from EXTRA_INTENT.
        Intent chooser = shadowOf(backup).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void backupToAFileRestoresIntoAFreshInstallEqualToTheOriginal() throws Exception {
        openImportExport();
        // Setting Metric before the first dump puts it into the saved preferences. The preferences
        // are cleared before restoring, so matching dumps afterwards show that the restore brought
        // the setting back.
        PreferencesUtils.setUnitSystem(UnitSystem.Metric);
        String original = dump();

        View tab = showTab(0);
        assertEquals(View.GONE, tab.findViewById(R.id.backup_drive).getVisibility());
        // A cancelled file picker ends the busy state.
        tab.findViewById(R.id.backup_file).performClick();
        // The first pick is cancelled, to check that the progress view is hidden again; the second
        // pick returns a document.
        Intent create = shadowOf(backup).getNextStartedActivityForResult().intent;
        shadowOf(backup).receiveResult(create, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, backup.findViewById(R.id.backup_progress).getVisibility());
        tab.findViewById(R.id.backup_file).performClick();
        create = shadowOf(backup).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("application/zip", create.getType());
        Uri chosen = Uri.parse("content://documents/GymBuddyBackup");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Whatever the activity writes to the chosen URI is collected in memory, so the zip can be
        // read back afterwards.
        shadowOf(backup.getContentResolver()).registerOutputStream(chosen, written);
        shadowOf(backup).receiveResult(create, Activity.RESULT_OK, new Intent().setData(chosen));
        HealthTest.settle();
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(written.toByteArray()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                entries.add(e.getName());
        }
        // Eight entries in this order: the six database files plus two preference files.
        assertEquals(Arrays.asList("categories.db", "exercises.db", "workouts.db", "sets.db", "prefs",
                "default_prefs", "bodyweight.db", "bodyfat.db"), entries);

        // As on a fresh install: empty tables, no preferences, but the unlimited-sets purchase made.
        for (Uri table : TABLES)
            backup.getContentResolver().delete(table, null, null);
        PreferencesUtils.getPrivatePreferences().edit().clear().commit();
        PreferencesUtils.getDefaultPreferences().edit().clear().commit();
        // Unlimited sets are set after clearing the preferences; the assertion after restoring
        // checks that the restore leaves this value as it is.
        NumberSetsUtils.setNumberAllowedSets(Integer.MAX_VALUE);
        // Restoring reads no picker result; it takes the zip from this fixed path in the app's
        // external files directory, so the captured bytes are written there.
        File placed = new File(backup.getExternalFilesDir(null), "GymBuddy/GymBuddyBackup");
        placed.getParentFile().mkdirs();
        Files.write(placed.toPath(), written.toByteArray());

        tab.findViewById(R.id.restore_file).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HealthTest.settle();
        assertEquals(original, dump());
        assertEquals("Ann", PreferencesUtils.getCurrentUser());
        assertEquals(Integer.MAX_VALUE, NumberSetsUtils.getNumberAllowedSets());
        // The folder ends up empty, so the restore removes the zip it read.
        assertEquals(0, placed.getParentFile().list().length);
    }

    @Test
    public void exportedUserImportsIntoAnotherUserWithItsWorkoutExercises() throws Exception {
        openImportExport();
        View export = showTab(2);
        Spinner users = export.findViewById(R.id.export_users_spinner);
        // Item 0 is "All" and item 1 is Ann, so only Ann's rows are exported.
        assertEquals("All", users.getSelectedItem());
        users.setSelection(1);
        assertEquals("Ann", users.getSelectedItem());
        export.findViewById(R.id.export_gb).performClick();
        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through the app's FileProvider authority, and the receiver is granted
        // read access.
        assertEquals("rentarel.gymbuddy.provider", shared.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Unlike the CSV, which the other test reads from the app's external files directory, this
        // file is read from the shared external storage directory.
        File file = new File(Environment.getExternalStorageDirectory(), "GymBuddy/" + shared.getLastPathSegment());
        byte[] json = Files.readAllBytes(file.toPath());

        // Ann's data gone (as on another phone), then her file imported into Bob, twice.
        SetsDBUtils.deleteSetsForUser("Ann");
        WorkoutsDBUtils.deleteWorkoutsForUser("Ann");
        BodyWeightDBUtils.deleteForUser("Ann");
        BodyFatDBUtils.deleteForUser("Ann");
        ExercisesDBUtils.deleteExerciseWithName("Thrust Ann");
        CategoriesDBUtils.deleteCategory("Glutes Ann");
        View importTab = showTab(1);
        ((Spinner) importTab.findViewById(R.id.import_users_spinner)).setSelection(1);
        Uri picked = Uri.parse("content://documents/" + file.getName());
        // A file that is not a backup is refused first; then the backup is imported twice.
        for (int i = 0; i < 3; i++) {
            // A fresh stream is registered on every pass because each import reads its stream to
            // the end.
            shadowOf(backup.getContentResolver()).registerInputStream(picked,
                    new ByteArrayInputStream(i == 0 ? "Leg day: squats".getBytes() : json));
            importTab.findViewById(R.id.import_gb).performClick();
            Intent open = shadowOf(backup).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
            shadowOf(backup).receiveResult(open, Activity.RESULT_OK, new Intent().setData(picked));
            HealthTest.settle();
            if (i == 0)
                assertEquals(backup.getString(R.string.invalid_file), ShadowToast.getTextOfLatestToast());
            // The progress view is hidden after every import, including the refused one.
            assertEquals(View.GONE, backup.findViewById(R.id.backup_progress).getVisibility());
        }

        // Bob starts with two sets, one weight and one body-fat entry, and Ann's file holds the
        // same amounts. Keeping Bob's rows and adding both imports would give six, three and
        // three, so these counts rule that out.
        assertEquals(4, count(SetsDBUtils.getAllSetsForUserCursor("Bob")));
        assertEquals(2, count(BodyWeightDBUtils.getAllBodyWeightForUserCursor("Bob")));
        assertEquals(2, count(BodyFatDBUtils.getAllBodyFatForUserCursor("Bob")));
        assertTrue(WorkoutsDBUtils.getAllWorkoutForUser("Bob").contains("Legs Ann"));
        Cursor exercises = new CursorLoader(backup, WorkoutsDBContentProvider.CONTENT_URI, null,
                "workout=? and exercise !=? and user=?", new String[]{"Legs Ann", "", "Bob"}, null).loadInBackground();
        exercises.moveToFirst();
        assertEquals(1, exercises.getCount());
        assertEquals("Thrust Ann", exercises.getString(exercises.getColumnIndexOrThrow("exercise")));
        // Both the exercise and its category were deleted earlier, so the import must have
        // recreated them.
        assertEquals("Glutes Ann", ExercisesDBUtils.getExerciseCategory("Thrust Ann"));
        assertTrue(CategoriesDBUtils.categoryExists("Glutes Ann"));
    }

    @Test
    public void setsExportAsCsvInTheUnitSetting() throws Exception {
        // Metric is set before the screen opens, so the export converts stored weights to
        // kilograms.
        PreferencesUtils.setUnitSystem(UnitSystem.Metric);
        openImportExport();
        // The note holds a comma and quotes, to test CSV quoting.
        SetsDBUtils.saveNewSet("Thrust Ann", "Ann", "slow, \"deep\"", "2026/01/05", "100", "8", "Weight and Reps", "");
        View export = showTab(2);
        export.findViewById(R.id.export_csv).performClick();
        Intent send = sharedIntent();
        assertEquals("text/csv", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("rentarel.gymbuddy.provider", uri.getAuthority());
        File file = new File(backup.getExternalFilesDir(null), "GymBuddy/" + uri.getLastPathSegment());
        List<String> lines = Files.readAllLines(file.toPath());
        // One header line plus five sets: Ann's three and Bob's two, since the user spinner
        // defaults to "All".
        assertEquals(6, lines.size());
        assertTrue(lines.get(0).contains("weight (kg)"));
        // The first data row is Ann's 200 / 5 set; 200 × 0.45359 ≈ 90.72.
        assertTrue(lines.get(1).contains(",90.72,5,"));
        // The note field is wrapped in quotes and each inner quote is doubled, as in standard CSV.
        assertTrue(lines.get(5).endsWith(",Thrust Ann,\"slow, \"\"deep\"\"\""));
    }
}
