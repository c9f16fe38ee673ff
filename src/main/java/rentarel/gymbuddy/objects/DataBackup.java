/*
 * Builds a zip backup of six database files and two serialized preference maps, then copies it to
 * a Uri supplied by the caller. backupFiles first prepares a scratch directory in internal storage
 * and calls zipFiles to write the archive there. It then streams that archive to the Uri through
 * the content resolver. zipFiles writes its temporary preference files into the same directory, so
 * that directory has to exist before zipFiles runs.
 */
package rentarel.gymbuddy.objects;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.utilities.PreferencesUtils;

public class DataBackup {

    /**
     * Used for storage paths, preferences, the content resolver and Toasts; Toasts need a thread
     * with a Looper.
     */
    private Context mContext;

    public DataBackup(Context context) {
        mContext = context;
    }

    /**
     * Holds the archive and the temporary preference files while a backup runs.
     */
    private File databaseDirectory() {
        return new File(mContext.getFilesDir(), "GymBuddy");
    }

    /**
     * newBackup only suppresses the success Toast; a failed zip still shows the error Toast.
     * Nothing is returned, so a failed copy appears only in the log.
     */
    public void backupFiles(boolean newBackup, Uri uri) {

        final int bufferSize = 1024;

        File directory = databaseDirectory();
        if (!directory.exists()) {
            directory.mkdirs();
        }
        else if (directory.isDirectory()) {
            // Removes leftovers from an earlier run; File.delete removes only files and empty
            // subdirectories.
            String[] children = directory.list();
            for (int i = 0; i < children.length; i++) {
                new File(directory, children[i]).delete();
            }
        }

        File outFile = new File(directory, "GymBuddyBackup");

        try {
            // Leaves an empty GymBuddyBackup file, because opening and closing a FileOutputStream
            // truncates any existing content to zero bytes.
            outFile.createNewFile();
            new FileOutputStream(outFile).close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns before uri is opened, so an archive that failed partway is never copied.
        if (!zipFiles(outFile.getAbsolutePath())) {
            Toast.makeText(mContext, R.string.error_backup, Toast.LENGTH_LONG).show();
            return;
        }

        try {

            OutputStream output = mContext.getContentResolver().openOutputStream(uri);

            FileInputStream in;
            in = new FileInputStream(outFile);

            byte[] buffer = new byte[bufferSize];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((len = in.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
            output.flush();
            output.close();
            in.close();
            if (!newBackup) {
                Toast.makeText(mContext, "GymBuddyBackup file saved!", Toast.LENGTH_LONG).show();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes six databases plus two preference snapshots into a zip at zipFile. A missing input is
     * skipped and the rest are still archived. Returns false when the archive could not be written.
     */
    public boolean zipFiles(String zipFile) {

        // A database that was never created has no file here and is skipped when zipping.
        String category = mContext.getDatabasePath("categories.db").getPath();
        String exercise = mContext.getDatabasePath("exercises.db").getPath();
        String workout = mContext.getDatabasePath("workouts.db").getPath();
        String sets = mContext.getDatabasePath("sets.db").getPath();
        String bodyweight = mContext.getDatabasePath("bodyweight.db").getPath();
        String bodyfat = mContext.getDatabasePath("bodyfat.db").getPath();

        final int bufferSize = 2048;

        // Preferences are serialized to temporary files so they end up in the archive
        File prefFile = new File(databaseDirectory(), "prefs");
        File defPrefFile = new File(databaseDirectory(), "default_prefs");

        // Shared by both serialization blocks; each finally closes the stream it currently holds.
        ObjectOutputStream output = null;
        try {
            prefFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            output = new ObjectOutputStream(new FileOutputStream(prefFile));
            // The whole map from getAll is written as one serialized object, so the prefs entry
            // holds a single Map.
            output.writeObject(mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE).getAll());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            defPrefFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            output = new ObjectOutputStream(new FileOutputStream(defPrefFile));
            // The default preferences are written in the same format.
            output.writeObject(PreferencesUtils.getDefaultPreferences().getAll());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Sets the entry order in the zip: four databases, then the two preference snapshots, then
        // bodyweight and bodyfat.
        String[] filesArray = new String[]{category, exercise, workout, sets, prefFile.getAbsolutePath(), defPrefFile.getAbsolutePath(), bodyweight, bodyfat};

        boolean zipped = false;
        try {
            BufferedInputStream fileInput;
            FileOutputStream dest = new FileOutputStream(zipFile);
            ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[bufferSize];
            for (int i = 0; i < filesArray.length; i++) {
                try {
                    // A FileNotFoundException here skips only this input, and it happens before
                    // putNextEntry, so a missing file leaves no empty entry.
                    fileInput = new BufferedInputStream(new FileInputStream(filesArray[i]), bufferSize);
                    // Entry name is the text after the last '/', e.g. ".../databases/sets.db"
                    // gives "sets.db". Names must stay unique: a duplicate makes putNextEntry
                    // throw ZipException, caught by the outer handler, ending the loop and failing
                    // the backup.
                    ZipEntry zipEntry = new ZipEntry(filesArray[i].substring(filesArray[i].lastIndexOf("/") + 1));
                    zipStream.putNextEntry(zipEntry);
                    int count;
                    // Reads up to 2048 bytes at a time until -1.
                    while ((count = fileInput.read(data, 0, bufferSize)) != -1) {
                        zipStream.write(data, 0, count);
                    }
                    fileInput.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Closing writes the zip's central directory. zipped becomes true only if no
            // IOException occurred, apart from inputs that were missing.
            zipStream.close();
            zipped = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The temporary preference files are deleted whether or not zipping succeeded.
        prefFile.delete();
        defPrefFile.delete();

        return zipped;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and gives
     * false.
     */
    public static boolean SdIsPresent() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

}
