/*
 * Fragment offering backup and restore of the app's data, either to a chosen file or to Google
 * Drive. Every button goes through one click listener. Picker and sign-in flows return in
 * onActivityResult by request code, and the restore work runs in AsyncTasks. Flows are reported to
 * the hosting activity through ImportExportListener, which init takes from getActivity, so the
 * activity must implement it. Drive actions use mDriveServiceHelper, which exists only after a
 * successful Google sign-in builds it in handleSignInResult.
 */
package rentarel.gymbuddy.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import rentarel.gymbuddy.DriveServiceHelper;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.interfaces.ImportExportListener;
import rentarel.gymbuddy.objects.DataBackup;
import rentarel.gymbuddy.objects.DataRestore;
import rentarel.gymbuddy.utilities.DialogUtils;

import static android.app.Activity.RESULT_OK;

public class BackupRestoreTab extends Fragment {

    /**
     * Request codes that onActivityResult switches on to tell the three launched activities apart.
     */
    public static final int RESTORE_DRIVE_REQUEST = 101;
    public static final int SIGN_IN = 102;
    public static final int CREATE_FILE_REQUEST_CODE = 103;
    Button backupDrive, restoreDrive;
    View view;
    Context context;
    private DriveServiceHelper mDriveServiceHelper;
    ImportExportListener listener;
    GoogleSignInClient googleClient;

    public BackupRestoreTab() {
    }
    @Override public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return view = inflater.inflate(R.layout.fragment_backup_restore, null);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        init();
    }

    /**
     * Each case that starts work reports started. Finish is reported later by a callback, result
     * handler or task, except in the missing-backup branch, which reports it at once.
     */
    View.OnClickListener backupClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {           switch (v.getId()) {
        case R.id.backup_drive:
            listener.onImportExportStarted();
            DataBackup backup = new DataBackup(context);
            // Drive backup uploads the existing file at GymBuddy/GymBuddyBackup in the app's
            // external files dir; without that file an error toast is shown and finish is
            // reported.
            File file = new File(context.getExternalFilesDir(null), "GymBuddy/GymBuddyBackup");
            if (file.exists()) {
                // Both the success and failure callbacks report finish, so the started state ends
                // once the upload settles either way.
                mDriveServiceHelper.createFile(file, "GymBuddyBackup")
                        .addOnSuccessListener(fileId -> {
                            listener.onImportExportFinished();
                            Toast.makeText(context, getString(R.string.backed_up_drive), Toast.LENGTH_LONG).show();
                        })
                        .addOnFailureListener(exception -> {
                            listener.onImportExportFinished();
                            Log.e("Drive", "Couldn't create file.", exception);
                            Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                        });
            }
            else {
                Toast.makeText(context, getString(R.string.error_backup), Toast.LENGTH_SHORT).show();
                listener.onImportExportFinished();
            }
            break;
        case R.id.backup_file:
            listener.onImportExportStarted();
            // Asks the system picker for a new zip document titled GymBuddyBackup; the chosen uri
            // arrives under CREATE_FILE_REQUEST_CODE.
            Intent createFile = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            createFile.addCategory(Intent.CATEGORY_OPENABLE);
            createFile.setType("application/zip");
            createFile.putExtra(Intent.EXTRA_TITLE, "GymBuddyBackup");
            startActivityForResult(createFile, CREATE_FILE_REQUEST_CODE);
            break;
            case R.id.restore_drive:
                listener.onImportExportStarted();
                // The picker intent comes from the Drive helper, so this needs a completed
                // sign-in; the picked uri arrives under RESTORE_DRIVE_REQUEST.
                Intent intent = mDriveServiceHelper.createFilePickerIntent();
                startActivityForResult(intent, RESTORE_DRIVE_REQUEST);
                break;
            case R.id.restore_file:
                // Local restore asks for confirmation first and reports started only once Import
                // is pressed; Cancel closes the dialog with nothing to finish.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, DialogUtils.getDialogStyle());
                builder.setMessage(getString(R.string.restore_warning));
                builder.setPositiveButton(getString(R.string._import), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onImportExportStarted();
                        new RestoreFile().execute();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                AlertDialog restoreDialog = builder.create();
                restoreDialog.show();
                break; }
            }
        };

    /**
     * Requests the email and the drive.file scope; the result comes back under SIGN_IN and is
     * passed to handleSignInResult.
     */
    private void requestGoogleSignIn() {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(Scopes.DRIVE_FILE))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(getActivity(), signInOptions);

        startActivityForResult(client.getSignInIntent(), SIGN_IN);
    }
    private void init()
    {
        backupDrive = (Button) view.findViewById(R.id.backup_drive);
        restoreDrive = (Button) view.findViewById(R.id.restore_drive);
        backupDrive.setOnClickListener(backupClickListener);
        view.findViewById(R.id.backup_file).setOnClickListener(backupClickListener);
        restoreDrive.setOnClickListener(backupClickListener);
        view.findViewById(R.id.restore_file).setOnClickListener(backupClickListener);
        // Casts the host activity, so hosting this fragment in an activity that does not implement
        // ImportExportListener throws ClassCastException here.
        listener = (ImportExportListener) getActivity();
        // Both Drive buttons start hidden; enabling them after sign-in does not change this
        // visibility.
        backupDrive.setVisibility(View.GONE);
        restoreDrive.setVisibility(View.GONE);
    }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        switch (requestCode) {
            case RESTORE_DRIVE_REQUEST:
                // Restore proceeds only with an OK result and a non-null uri. A cancelled picker
                // reports finish here.
                if (resultCode == RESULT_OK && resultData != null) {
                    Uri uri = resultData.getData();
                    if (uri != null) {
                        openFileFromFilePicker(uri);
        }
        } else {
                    listener.onImportExportFinished();
        }
        break;
        case SIGN_IN:
            // A failed or cancelled sign-in is only logged, leaving the Drive helper unset.
            if (resultCode == RESULT_OK && resultData != null) {
                handleSignInResult(resultData);
            } else {
                Log.i("Error", "Error signing in to google");
            }
            break;
            case CREATE_FILE_REQUEST_CODE:
                // Only a non-null result writes the backup to the chosen uri. Finish is reported
                // either way, also when the picker was cancelled.
                if (resultData != null) {
                    Uri uri = resultData.getData();
                    DataBackup backup = new DataBackup(context);
                    backup.backupFiles(false, uri);
                }
                listener.onImportExportFinished();
            break;
        } }

    /**
     * Does nothing without a Drive helper. A file that cannot be opened is only logged, while an
     * opened stream is handed to RestoreDrive, whose completion reports finish.
     */
    private void openFileFromFilePicker(Uri uri) {
        if (mDriveServiceHelper != null) {
                    mDriveServiceHelper.openFileUsingStorageAccessFramework(getActivity().getContentResolver(), uri)
                            .addOnSuccessListener(nameAndContent -> {
                                String name = nameAndContent.first;
                                InputStream content = nameAndContent.second;
                                new RestoreDrive(content).execute();

                            })
                            .addOnFailureListener(exception ->
                                    Log.e("Drive", "Unable to open file from picker.", exception));
        }
    }
    /**
     * On success, builds a Drive client for the signed-in account with the drive.file scope,
     * Android HTTP transport and Gson parsing. It stores that client, wrapped in the helper, for
     * the Drive backup, the picker and file opening. Failure is only logged.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Log.d("Google sign in", "Signed in as " + googleAccount.getEmail());

                    // Use the authenticated account to sign in to the Drive service.
                    backupDrive.setEnabled(true);
                    restoreDrive.setEnabled(true);

                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    this.getContext(), Collections.singleton(Scopes.DRIVE_FILE));
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive googleDriveService =
                            new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    new GsonFactory(),
                                    credential)
                                    .setApplicationName("Gym Buddy")
                                    .build();

                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                })
                .addOnFailureListener(exception -> Log.e("Google sign in", "Unable to sign in.", exception));
    }

    /**
     * Copies a downloaded backup stream into the local GymBuddy folder on a background thread,
     * then restores from local storage.
     */
    private class RestoreDrive extends AsyncTask<Void, Void, Void> {
        InputStream is;
        public RestoreDrive(InputStream is)
        {
            this.is = is;
        }

        @Override
        protected Void doInBackground(Void... strings) {
            File folder = new File(context.getExternalFilesDir(null), "GymBuddy");
            // Creates the folder when missing; otherwise deletes each of its direct entries before
            // writing the new copy.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            else if (folder.isDirectory())
            {
                String[] children = folder.list();
                for (int i = 0; i < children.length; i++) {
                    new File(folder, children[i]).delete();
                }
            }

            File f = new File(folder, "GymBuddyBackup");
            try {
                f.createNewFile();
                OutputStream outputStream = new FileOutputStream(f);
                int read = 0;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte[] bytes = new byte[1024];

                while ((read = is.read(bytes)) > 0) {
                    outputStream.write(bytes, 0, read);
                }
                outputStream.close();
                is.close();

            } catch (IOException e) {
                // A failed copy leaves a partial file, so nothing is restored from it.
                e.printStackTrace();
                return null;
            }
            DataRestore restore = new DataRestore(context);
            restore.restoreFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            // onPostExecute already runs on the main thread, so runOnUiThread runs the callback at
            // once.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    listener.onImportExportFinished();
                }
            });        }
    }

    /**
     * Restores from whatever is already in local storage, with no copy step, then reports finish
     * on the main thread.
     */
    private class RestoreFile extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... strings) {
            DataRestore restore = new DataRestore(context);
            restore.restoreFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    listener.onImportExportFinished();
                }
            });        }
    }

}
