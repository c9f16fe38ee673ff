/*
 * Restores the app's data from a backup archive kept in a "GymBuddy" folder under the app's
 * external files directory. restoreFiles drives the sequence. unzipFiles extracts the archive into
 * that same folder. importFiles copies each extracted .db file over the matching internal
 * database, replaces both preference stores from serialized maps, and then makes every content
 * provider refresh. deleteFiles empties the folder only when the import succeeded, and a toast on
 * the UI thread reports the result. Preference files are read through an object stream that
 * accepts only a fixed list of map and value classes.
 */
package rentarel.gymbuddy.objects;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.providers.BodyFatDBContentProvider;
import rentarel.gymbuddy.providers.BodyWeightDBContentProvider;
import rentarel.gymbuddy.providers.CategoriesDBContentProvider;
import rentarel.gymbuddy.providers.ExercisesDBContentProvider;
import rentarel.gymbuddy.providers.SetsDBContentProvider;
import rentarel.gymbuddy.providers.WorkoutsDBContentProvider;
import rentarel.gymbuddy.utilities.NumberSetsUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.UsersUtils;

/**
 * Implements data restoring from the external storage, importFiles() copies the database
 * files to the internal storage then tells the content providers to refresh the databases
 */
public class DataRestore {

    /**
     * Set when the class is first loaded, so the application context must already be available by
     * then, or the database path constants below cannot be built.
     */
    private static Context appContext = GymBuddyApplication.getAppContext();

    /**
     * Internal database locations, resolved once through the application context. importFiles only
     * passes them to createNewFile; it copies into destinationFile, which it resolves through
     * mContext.
     */
    private static final File SETS_DIRECTORY_DATABASE = appContext.getDatabasePath("sets.db");
    private static final File CATEGORIES_DIRECTORY_DATABASE = appContext.getDatabasePath("categories.db");
    private static final File EXERCISES_DIRECTORY_DATABASE = appContext.getDatabasePath("exercises.db");
    private static final File WORKOUTS_DIRECTORY_DATABASE = appContext.getDatabasePath("workouts.db");
    private static final File BODYWEIGHT_DIRECTORY_DATABASE = appContext.getDatabasePath("bodyweight.db");
    private static final File BODYFAT_DIRECTORY_DATABASE = appContext.getDatabasePath("bodyfat.db");

    /**
     * Allow-list checked by openPrefsStream for every class descriptor in a preferences stream.
     * java.lang.Number must be listed because Integer, Long and Float are serialized with their
     * Serializable superclass Number, and resolving that descriptor would otherwise fail.
     */
    private static final List<String> PREFS_CLASSES = Arrays.asList(
            "java.util.HashMap", "java.util.LinkedHashMap", "java.util.HashSet",
            "java.lang.Boolean", "java.lang.Float", "java.lang.Integer",
            "java.lang.Long", "java.lang.Number", "java.lang.String");

    /**
     * Scratch target reassigned by each database case of importFiles before copyFile uses it; no
     * other method reads it.
     */
    private File destinationFile;

    private Context mContext;

    /**
     * The context supplies the storage paths and is cast to Activity in restoreFiles to show the
     * toast, so it must be an Activity.
     */
    public DataRestore(Context context) {
        mContext = context;
    }

    /**
     * Starts the restore
     */
    public void restoreFiles() {

        // Read before the import so that the check after it reflects the allowance the user had
        // beforehand. For example, 600 allowed sets before the restore become Integer.MAX_VALUE
        // afterwards, while exactly 500 fails the > 500 test and keeps whatever the import leaves.
        boolean previouslyUnlimitedVersion = false; //whether more than 500 sets were allowed before importing data
        if(NumberSetsUtils.getNumberAllowedSets() > 500) {
            previouslyUnlimitedVersion = true;
        }

        // Order matters: extract into the backup directory, copy from it, then empty it.
        // deleteFiles also removes the GymBuddyBackup archive, because it lives in that same
        // directory, so it runs only when the import succeeded.
        unzipFiles();
        // Runs even when unzipFiles logged an error, because unzipFiles does not report failure;
        // importFiles then skips every type whose extracted file is absent.
        boolean imported = importFiles();
        if (imported) {
            deleteFiles();
        }

        if(previouslyUnlimitedVersion) {
            NumberSetsUtils.setNumberAllowedSets(Integer.MAX_VALUE); //keeps the unlimited allowance after the import
        }

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // imported is captured by the anonymous Runnable, so it has to stay effectively
                // final. runOnUiThread lets the toast show on the UI thread whatever thread calls
                // restoreFiles.
                Toast.makeText(mContext, imported ? "Data Imported" : "Data Import Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the Database files to the internal storage, deletes previous data
     * @return false when a database file could not be copied
     */
    public boolean importFiles() {

        // Fixed order: categories, sets, exercises, workouts, prefs, bodyweight, bodyfat, default
        // prefs. A missing database file skips only that type. An IOException in cases 0 to 6
        // returns false at once, skipping the remaining types and the provider refresh below.
        for(int type = 0; type < 8; type++) {
            // Within this switch, continue and break both move on to the next type. The difference
            // is only in which path was taken: a missing file logs and continues, while a finished
            // copy breaks.
            switch (type) {
                case 0: /*Importing Categories*/
                    File srcCategories = CATEGORIES_DIRECTORY_DATABASE;
                    destinationFile = mContext.getDatabasePath("categories.db");
                    // The extracted copy in the backup folder is the data source. The constant
                    // above and destinationFile are both internal database paths.
                    File importCategories = new File(databaseDirectory(), "categories.db");
                    if(!importCategories.exists()) {
                        Log.i("RESTORE", "Categories import file doesnt exist");
                        continue;
                    }
                    try {
                        // createNewFile returns false without error when the database already
                        // exists. The existing content is then removed only when copyFile opens
                        // the file for writing and truncates it.
                        destinationFile.createNewFile();
                        srcCategories.createNewFile();
                        copyFile(importCategories, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("RESTORE", "Categories IO exception: " + e.getMessage());
                        return false;
                    }
                    break;

                case 1: /* Importing Sets*/
                    File srcSets = SETS_DIRECTORY_DATABASE;
                    destinationFile = mContext.getDatabasePath("sets.db");
                    File importSets = new File(databaseDirectory(), "sets.db");
                    if(!importSets.exists()) {
                        Log.i("RESTORE", "Sets import file doesnt exist");
                        continue;
                    }
                    try {
                        destinationFile.createNewFile();
                        srcSets.createNewFile();
                        copyFile(importSets, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("RESTORE", "Sets IO exception: " + e.getMessage());
                        return false;
                    }
                    break;

                case 2: /* Importing Exercises*/

                    File srcExercises = EXERCISES_DIRECTORY_DATABASE;
                    File importExercises = new File(databaseDirectory(), "exercises.db");
                    destinationFile = mContext.getDatabasePath("exercises.db");
                    if(!importExercises.exists()) {
                        Log.i("RESTORE", "Excercises import file doesnt exist");
                        continue;
                    }
                    try {
                        destinationFile.createNewFile();
                        srcExercises.createNewFile();
                        copyFile(importExercises, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("RESTORE", "Excercises IO exception: " + e.getMessage());
                        return false;
                    }
                    break;

                case 3: /* Importing Workouts*/
                    File srcWorkouts = WORKOUTS_DIRECTORY_DATABASE;
                    File importWorkouts = new File(databaseDirectory(), "workouts.db");
                    destinationFile = mContext.getDatabasePath("workouts.db");
                    if(!importWorkouts.exists()) {
                        Log.i("RESTORE", "Workouts import file doesnt exist");
                        continue;
                    }

                    try {
                        destinationFile.createNewFile();
                        srcWorkouts.createNewFile();
                        copyFile(importWorkouts, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("RESTORE", "Workouts IO exception: " + e.getMessage());
                        return false;
                    }
                    break;

                case 4: /* Importing Preferences*/
                    // Preference errors are caught inside importPreferences, so this case can
                    // never make importFiles return false.
                    importPreferences();
                    break;

                case 5: /* Importing Bodyweight*/
                    File srcBW = BODYWEIGHT_DIRECTORY_DATABASE;
                    File importBW = new File(databaseDirectory(), "bodyweight.db");
                    destinationFile = mContext.getDatabasePath("bodyweight.db");
                    if(!importBW.exists()) {
                        Log.i("RESTORE", "Bodyweight import file doesnt exist");
                        continue;
                    }

                    try {
                        destinationFile.createNewFile();
                        srcBW.createNewFile();
                        copyFile(importBW, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("RESTORE", "Bodyweight IO exception: " + e.getMessage());
                        return false;
                    }
                    break;

                case 6: /* Importing Bodyfat*/
                    File srcBF = BODYFAT_DIRECTORY_DATABASE;
                    File importBF = new File(databaseDirectory(), "bodyfat.db");
                    destinationFile = mContext.getDatabasePath("bodyfat.db");
                    if(!importBF.exists()) {
                        Log.i("RESTORE", "Bodyfat import file doesnt exist");

                        continue;
                    }

                    try {
                        destinationFile.createNewFile();
                        srcBF.createNewFile();
                        copyFile(importBF, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("RESTORE", "Bodyfat IO exception: " + e.getMessage());
                        return false;
                    }
                    break;

                case 7: /* Importing default prefs*/
                    // Like case 4, a failure here is only logged and does not change the return
                    // value.
                    importDefaultPrefs();
                    break;
            }
        }

        //want to set content providers to refresh them
        for(int iterator = 0; iterator < 2; iterator++) {

            // Each pass acquires its own clients and releases them at the end of the pass, so the
            // refresh runs twice per successful import.
            ContentProviderClient workoutsProvider = GymBuddyApplication.getAppContext().getContentResolver().acquireContentProviderClient(WorkoutsDBContentProvider.CONTENT_URI);
            ContentProviderClient exercisesProvider = GymBuddyApplication.getAppContext().getContentResolver().acquireContentProviderClient(ExercisesDBContentProvider.CONTENT_URI);
            ContentProviderClient setsProvider = GymBuddyApplication.getAppContext().getContentResolver().acquireContentProviderClient(SetsDBContentProvider.CONTENT_URI);
            ContentProviderClient bodyfatProvider = GymBuddyApplication.getAppContext().getContentResolver().acquireContentProviderClient(BodyFatDBContentProvider.CONTENT_URI);
            ContentProviderClient bodyweightProvider = GymBuddyApplication.getAppContext().getContentResolver().acquireContentProviderClient(BodyWeightDBContentProvider.CONTENT_URI);
            ContentProviderClient categoriesProvider = GymBuddyApplication.getAppContext().getContentResolver().acquireContentProviderClient(CategoriesDBContentProvider.CONTENT_URI);

            // getLocalContentProvider yields the provider object itself only when it runs in this
            // app's process. The cast to the concrete class allows refreshDatabase to be called
            // directly on it.
            WorkoutsDBContentProvider wdb = (WorkoutsDBContentProvider) workoutsProvider.getLocalContentProvider();
            ExercisesDBContentProvider edb = (ExercisesDBContentProvider) exercisesProvider.getLocalContentProvider();
            CategoriesDBContentProvider cdb = (CategoriesDBContentProvider) categoriesProvider.getLocalContentProvider();
            SetsDBContentProvider sdb = (SetsDBContentProvider) setsProvider.getLocalContentProvider();
            BodyWeightDBContentProvider bwdb = (BodyWeightDBContentProvider) bodyweightProvider.getLocalContentProvider();
            BodyFatDBContentProvider bfdb = (BodyFatDBContentProvider) bodyfatProvider.getLocalContentProvider();

            wdb.refreshDatabase();
            edb.refreshDatabase();
            sdb.refreshDatabase();
            cdb.refreshDatabase();
            bfdb.refreshDatabase();
            bwdb.refreshDatabase();

            // From API 24 ContentProviderClient implements AutoCloseable, so ResourceReleaser
            // closes it through its AutoCloseable branch. Older releases use release() directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ResourceReleaser.release(workoutsProvider);
                ResourceReleaser.release(exercisesProvider);
                ResourceReleaser.release(categoriesProvider);
                ResourceReleaser.release(setsProvider);
                ResourceReleaser.release(bodyfatProvider);
                ResourceReleaser.release(bodyweightProvider);
            } else {
                workoutsProvider.release();
                exercisesProvider.release();
                categoriesProvider.release();
                setsProvider.release();
                bodyfatProvider.release();
                bodyweightProvider.release();
            }
        }
        // Reached only when no database copy threw, including the case where every import file was
        // missing.
        return true;
}

    /**
     *
     * @return The user's external storage directory from whence the files will be opened
     */
    private File databaseDirectory() {
        // One folder holds the GymBuddyBackup archive, the extracted databases and the prefs
        // files. deleteFiles empties this same folder.
        return new File(mContext.getExternalFilesDir(null), "GymBuddy");
    }

    /**
     * FileInputStream then copy file contents to dst
     * @param src The source of the data
     * @param dst The destinations where the data will be copied
     * @throws IOException
     */
    private static void copyFile(File src, File dst) throws IOException {
        // FileOutputStream truncates dst when it opens it, so the old database is replaced rather
        // than merged.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try
        {
            // Sends the whole source, from offset 0 for inChannel.size() bytes, into the output
            // channel in a single transferTo call.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        catch (IOException exception)
        {
            Log.i("RESTORE", "Copy file IO error: " + exception.getMessage());
            // Rethrown after logging so that importFiles sees the IOException and returns false.
            throw exception;
        }
        finally
        {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Opens a preferences file, accepting only the map and value types that preferences hold
     * @param file The preferences file
     * @return The object stream for the file
     * @throws IOException
     */
    private static ObjectInputStream openPrefsStream(File file) throws IOException {
        // resolveClass is called for each class descriptor before any object of that class is
        // built. For example, a stream holding a java.util.TreeMap fails at once with
        // InvalidClassException, which callers catch as an IOException.
        return new ObjectInputStream(new FileInputStream(file)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!PREFS_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in preferences file");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Returns whether or not the external storage is on
     * @return SD card is present
     */
    public static boolean SdIsPresent() {
        // A card mounted read-only reports MEDIA_MOUNTED_READ_ONLY, so it counts as not present
        // here.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Unzips the zipped backup file into the backup directory
     */
    public void unzipFiles() {
        if(!SdIsPresent()) {
            Log.i("RESTORE", "SdIsPresent = false; returning from unzipFiles");
            return;
        }

        // The archive and its extracted entries share one folder, and entries are written flat
        // under their stored names.
        String zipFile = databaseDirectory() + "/" + "GymBuddyBackup";
        String destinationDirectory = databaseDirectory().getAbsolutePath();
        try {
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(fis);
            ZipEntry ze;
            // The trailing separator stops a sibling folder that shares the prefix from passing
            // the check. For example, a path in "GymBuddyX" does not start with ".../GymBuddy/".
            String destinationRoot = new File(destinationDirectory).getCanonicalPath() + File.separator;

            while ((ze = zis.getNextEntry()) != null) {
                // An entry name that contains a folder needs that folder to exist already.
                // Otherwise FileOutputStream throws, and the catch below ends the whole
                // extraction.
                String filePath = destinationDirectory + "/" + ze.getName();
                // skip entries that would be written outside the backup directory
                if (!new File(filePath).getCanonicalPath().startsWith(destinationRoot)) {
                    zis.closeEntry();
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(filePath);
                int i;
                // Copies one byte per call; read returns -1 at the end of the current entry, not
                // at the end of the archive.
                while ((i = zis.read()) != -1) {
                    fout.write(i);
                }
                zis.closeEntry();
                fout.close();
            }
            zis.close();
        } catch (IOException exception) {
            // The error is only logged, and entries extracted before it stay on disk for
            // importFiles.
            Log.i("RESTORE", "Unzip IO error: " + exception.getMessage());
        }
    }

    /**
     * Deletes the extracted files from the backup directory
     */
    public void deleteFiles() {
        // Deletes every plain file in the backup folder, the archive included. delete on a
        // non-empty subfolder returns false and leaves it in place.
        File dir = databaseDirectory();
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                new File(dir, children[i]).delete();
            }

        }
    }

    /**
     * Imports the prefs file into the app
     */
    public void importPreferences() {

        mContext.getPackageName();
        // Reads the serialized map stored in the "prefs" file of the backup folder into the app's
        // private preferences.
        File prefsFile = new File(databaseDirectory(), "prefs");

        ObjectInputStream input = null;

        try {
            input = openPrefsStream(prefsFile);
            SharedPreferences.Editor prefEdit = PreferencesUtils.getPrivatePreferences().edit();
            // clear() takes effect only at commit. If reading or casting fails before that, the
            // existing preferences stay untouched.
            prefEdit.clear();
            // An object that is not a Map, or a key that is not a String, raises
            // ClassCastException, which is caught below before anything is committed.
            Map<String, ?> entries = (Map<String, ?>) input.readObject();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();

                // Only these five value types are written. A value of any other type, such as a
                // set, matches no branch and is dropped.
                if (v instanceof Boolean)
                    prefEdit.putBoolean(key, (Boolean) v);
                else if (v instanceof Float)
                    prefEdit.putFloat(key, (Float) v);
                else if (v instanceof Integer)
                    prefEdit.putInt(key, (Integer) v);
                else if (v instanceof Long)
                    prefEdit.putLong(key, (Long) v);
                else if (v instanceof String)
                    prefEdit.putString(key, ((String) v));
            }

            // commit writes synchronously, so the restored values are on disk before importFiles
            // goes on to the next type.
            prefEdit.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    /**
     * Imports the default prefs file into the app and makes the first user the current user
     */
    public void importDefaultPrefs() {

        // Same steps as importPreferences, but reads "default_prefs" into the default preferences.
        File prefsFile = new File(databaseDirectory(), "default_prefs");


        ObjectInputStream input = null;

        try {
            input = openPrefsStream(prefsFile);
            SharedPreferences.Editor prefEdit = PreferencesUtils.getDefaultPreferences().edit();
            prefEdit.clear();
            Map<String, ?> entries = (Map<String, ?>) input.readObject();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();

                if (v instanceof Boolean)
                    prefEdit.putBoolean(key, (Boolean) v);
                else if (v instanceof Float)
                    prefEdit.putFloat(key, (Float) v);
                else if (v instanceof Integer)
                    prefEdit.putInt(key, (Integer) v);
                else if (v instanceof Long)
                    prefEdit.putLong(key, (Long) v);
                else if (v instanceof String)
                    prefEdit.putString(key, ((String) v));
            }

            prefEdit.commit();
            // After the commit, the first entry in the users list becomes the current user. For
            // example, [a, b] selects a; an empty list leaves the current user unchanged.
            ArrayList<String> usersArray = UsersUtils.getUsersArray();
            if(usersArray.size() > 0) {
                PreferencesUtils.setCurrentUser(usersArray.get(0));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

}
