package rentarel.gymbuddy;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the Drive backup calls off the main thread: uploads the backup archive through the Drive
 * REST client, and opens a backup the user picked in the system file picker (where Drive appears
 * as a document provider). Results arrive as Play services Tasks on the main thread.
 */
public class DriveServiceHelper {
    private static final String BACKUP_MIME_TYPE = "application/zip";

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive driveService;

    public DriveServiceHelper(Drive driveService) {
        this.driveService = driveService;
    }

    /**
     * Uploads file to the user's Drive under name; the task's result is the new Drive file's id.
     */
    public Task<String> createFile(File file, String name) {
        return Tasks.call(executor, () -> {
            com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                    .setName(name)
                    .setMimeType(BACKUP_MIME_TYPE);
            FileContent content = new FileContent(BACKUP_MIME_TYPE, file);
            com.google.api.services.drive.model.File created = driveService.files().create(metadata, content)
                    .setFields("id")
                    .execute();
            if (created == null || created.getId() == null) {
                throw new IOException("Drive returned no file for " + name);
            }
            return created.getId();
        });
    }

    /**
     * The system picker for one backup archive; its result holds the picked document's uri.
     */
    public Intent createFilePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(BACKUP_MIME_TYPE);
        return intent;
    }

    /**
     * Opens the document at uri; the task's result is its display name and an open stream of its
     * content, which the caller reads and closes.
     */
    public Task<Pair<String, InputStream>> openFileUsingStorageAccessFramework(ContentResolver contentResolver, Uri uri) {
        return Tasks.call(executor, () -> {
            String name = uri.getLastPathSegment();
            try (Cursor cursor = contentResolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    name = cursor.getString(0);
                }
            }
            InputStream content = contentResolver.openInputStream(uri);
            if (content == null) {
                throw new IOException("Cannot open " + uri);
            }
            return Pair.create(name, content);
        });
    }
}
