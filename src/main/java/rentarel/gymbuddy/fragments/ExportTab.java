/*
 * Exports stored training data for one chosen user or for every user, either as a CSV of logged
 * sets or as a single JSON file, and offers the file through a share chooser. onCreateView keeps
 * the inflated layout in a field, and onActivityCreated then fills the user spinner, wires both
 * export buttons to this fragment and takes the host activity as the progress listener. onClick
 * reads the spinner and dispatches to the JSON export written inline or to exportCSV. Both paths
 * call onImportExportStarted before reading the database and onImportExportFinished at the end.
 * During the JSON export, any row lacking a uuid gets a new one, which is written back to its
 * table.
 */
package rentarel.gymbuddy.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.enums.ExerciseType;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.interfaces.ImportExportListener;
import rentarel.gymbuddy.objects.Date;
import rentarel.gymbuddy.utilities.BodyFatDBUtils;
import rentarel.gymbuddy.utilities.BodyWeightDBUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.UsersUtils;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;

public class ExportTab extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView and read later by init, so init depends on onCreateView having run
     * first.
     */
    View view;
    Spinner spinner;
    /**
     * Taken from the host activity in init and notified when an export starts and when it
     * finishes.
     */
    ImportExportListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is both returned and stored, because the buttons and spinner are
        // looked up from it later rather than inside this method.
        view = inflater.inflate(R.layout.fragment_export, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // By the time this runs, onCreateView has already set view, which init needs.
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init(){
        initSpinner();
        view.findViewById(R.id.export_csv).setOnClickListener(this);
        view.findViewById(R.id.export_gb).setOnClickListener(this);
        // The cast requires the host activity to implement ImportExportListener, or init throws a
        // ClassCastException.
        listener = (ImportExportListener) getActivity();
    }

    private void initSpinner(){
        spinner = view.findViewById(R.id.export_users_spinner);
        ArrayList<String> users = UsersUtils.getUsersArray();
        // "All" goes in at index 0, ahead of the user names. onClick and both exports compare the
        // selection against this exact string to choose the all-users queries.
        users.add(0, "All");
        ArrayAdapter<String> aa = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, users);
        aa.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(aa);
    }

    @Override
    public void onClick(View view) {
        // The selection is trimmed before it is compared with "All" or "User" and before it is
        // passed to the per-user queries or used in the JSON file name.
        String user = ((String)spinner.getSelectedItem()).trim();
        // A selection equal to "User" is refused with a toast, and neither export runs.
        if (user.equals("User")) {
            Toast.makeText(getActivity(), getString(R.string.select_export_user), Toast.LENGTH_LONG).show();
            return;
        }

        // Here view is the clicked button passed as the parameter, not the layout field of the
        // same name.
        switch(view.getId()){
            case R.id.export_csv:
                exportCSV(user);
                break;
            case R.id.export_gb:
                listener.onImportExportStarted();
                Cursor c = null;
                if(user.equals("All")){
                    c = SetsDBUtils.getAllSetsCursor();
                } else {
                    c = SetsDBUtils.getAllSetsForUserCursor(user);
                }
                // Every record from the five sections below is added to this one list. Records are
                // told apart only by the keys they carry; for example, sets have reps and
                // exercise_type, while body-fat entries have only date, bodyfat and uuid.
                ArrayList<ContentValues> contentValuesArray = new ArrayList<>();
                // For an empty cursor, moveToFirst leaves it after the last row, so the loop body
                // never runs.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    cv.put("date", c.getString(c.getColumnIndexOrThrow("date")));
                    cv.put("weight", c.getString(c.getColumnIndexOrThrow("weight")));
                    cv.put("reps", c.getString(c.getColumnIndexOrThrow("reps")));
                    cv.put("exercise", c.getString(c.getColumnIndexOrThrow("exercise")));
                    // The category is looked up by exercise name from the exercise table, not read
                    // from the set row.
                    cv.put("category", ExercisesDBUtils.getExerciseCategory(c.getString(c.getColumnIndexOrThrow("exercise"))));
                    cv.put("exercise_type", c.getString(c.getColumnIndexOrThrow("exercise_type")));
                    cv.put("comment", c.getString(c.getColumnIndexOrThrow("comment")));
                    // rows without a uuid get one generated and stored back
                    String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                    if (uuid == null) {
                        // A random UUID with its four dashes removed gives a 32-character hex id.
                        // It is saved under the row's _id so that later exports reuse the same
                        // value.
                        uuid = UUID.randomUUID().toString().replace("-", "");
                        SetsDBUtils.updateUUID(c.getString(c.getColumnIndexOrThrow("_id")), uuid);
                    }
                    cv.put("uuid", uuid);
                    contentValuesArray.add(cv);
                    c.moveToNext();
                }
                c.close();

                //workouts exercises
                ArrayList<String> allWorkouts;
                if (user.equals("All")) {
                    allWorkouts = WorkoutsDBUtils.getAllWorkouts();
                } else {
                    allWorkouts = WorkoutsDBUtils.getAllWorkoutForUser(user);
                }

                // Each workout name gets its own cursor, which is closed before the next name is
                // queried.
                for (String workout : allWorkouts) {
                    c = WorkoutsDBUtils.getAllForWorkoutCursor(workout);
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        ContentValues cv = new ContentValues();
                        cv.put("workout", c.getString(c.getColumnIndexOrThrow("workout")));
                        cv.put("position", c.getString(c.getColumnIndexOrThrow("position")));
                        cv.put("number_sets", c.getString(c.getColumnIndexOrThrow("number_sets")));
                        cv.put("is_superset", c.getString(c.getColumnIndexOrThrow("is_superset")));
                        String exerciseName = c.getString(c.getColumnIndexOrThrow("exercise"));
                        cv.put("exercise", exerciseName);
                        // The type and category come from the exercise table by name, since this
                        // cursor supplies only the exercise name.
                        cv.put("exercise_type", ExercisesDBUtils.getExerciseType(exerciseName));
                        cv.put("category", ExercisesDBUtils.getExerciseCategory(exerciseName));
                        // If either superset column is missing from the cursor,
                        // getColumnIndexOrThrow throws and the record is still added without it.
                        // If superset_position exists but superset_group does not, the position is
                        // kept.
                        try {
                            cv.put("superset_position", c.getString(c.getColumnIndexOrThrow("superset_position")));
                            cv.put("superset_group", c.getString(c.getColumnIndexOrThrow("superset_group")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                        if (uuid == null) {
                            uuid = UUID.randomUUID().toString().replace("-", "");
                            WorkoutsDBUtils.updateUUID(c.getString(c.getColumnIndexOrThrow("_id")), uuid);
                        }
                        cv.put("uuid", uuid);
                        contentValuesArray.add(cv);
                        c.moveToNext();
                    }
                    c.close();
                }

                //all workouts
                if (user.equals("All")) {
                    // This second workout pass adds records holding only workout, exercise and
                    // uuid. Their missing ids are written through the same
                    // WorkoutsDBUtils.updateUUID call.
                    c = WorkoutsDBUtils.getAllWorkoutsCursor();
                } else {
                    c = WorkoutsDBUtils.getAllWorkoutsForUserCursor(user);
                }
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    cv.put("workout", c.getString(c.getColumnIndexOrThrow("workout")));
                    cv.put("exercise", c.getString(c.getColumnIndexOrThrow("exercise")));

                    String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                    if (uuid == null) {
                        uuid = UUID.randomUUID().toString().replace("-", "");
                        WorkoutsDBUtils.updateUUID(c.getString(c.getColumnIndexOrThrow("_id")), uuid);
                    }
                    cv.put("uuid", uuid);
                    contentValuesArray.add(cv);
                    c.moveToNext();
                }
                c.close();

                //bodyfat
                if(user.equals("All")){
                    c = BodyFatDBUtils.getAllBodyFatCursor();
                } else {
                    c = BodyFatDBUtils.getAllBodyFatForUserCursor(user);
                }
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    cv.put("date", c.getString(c.getColumnIndexOrThrow("date")));
                    cv.put("bodyfat", c.getString(c.getColumnIndexOrThrow("bodyfat")));

                    String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                    if (uuid == null) {
                        uuid = UUID.randomUUID().toString().replace("-", "");
                        BodyFatDBUtils.updateUUID(c.getString(c.getColumnIndexOrThrow("_id")), uuid);
                    }
                    cv.put("uuid", uuid);
                    contentValuesArray.add(cv);
                    c.moveToNext();
                }
                c.close();

                //bodyweight
                if(user.equals("All")){
                    c = BodyWeightDBUtils.getAllBodyWeightCursor();
                } else {
                    c = BodyWeightDBUtils.getAllBodyWeightForUserCursor(user);
                }
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    cv.put("date", c.getString(c.getColumnIndexOrThrow("date")));
                    cv.put("weight", c.getString(c.getColumnIndexOrThrow("weight")));

                    String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                    if (uuid == null) {
                        uuid = UUID.randomUUID().toString().replace("-", "");
                        BodyWeightDBUtils.updateUUID(c.getString(c.getColumnIndexOrThrow("_id")), uuid);
                    }
                    cv.put("uuid", uuid);
                    contentValuesArray.add(cv);
                    c.moveToNext();
                }
                c.close();

                Gson gson = new Gson();
                // The JSON is built from the whole list in memory before any file is opened.
                String contentValuesJson = gson.toJson(contentValuesArray);

                String dateString = Date.savedToDisplay(Date.getDate());
                // Slashes become dots so the date does not add path separators to the file name.
                dateString = dateString.replace('/', '.');
                // The JSON export writes to a GymBuddy folder at the top of shared external
                // storage. The CSV export uses the app's own external files directory instead.
                File root = new File(Environment.getExternalStorageDirectory(), "GymBuddy");
                if (!root.exists()) {
                    root.mkdirs();
                }
                FileWriter fw = null;
                try {
                    // The name carries the selected user, for example gymbuddy.All. followed by
                    // the date when every user is exported. A repeat export for the same user on
                    // the same display date overwrites the earlier file.
                    File file = new File(root, "gymbuddy." + user + "." + dateString);
                    fw = new FileWriter(file);
                    BufferedWriter bw = new BufferedWriter(fw);

                    bw.write(contentValuesJson);
                    // The flush ensures the JSON is in the file before another app is given the
                    // URI.
                    bw.flush();
                    // The authority, package name plus ".provider", has to match a FileProvider
                    // declared for the app, and that provider's paths have to cover the file, or
                    // getUriForFile throws.
                    Uri u = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, u);
                    // This flag lets the app picked in the chooser read the shared URI.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(sendIntent, "Share with..."));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // This is reached after a caught IOException too, so the listener always hears
                // that the export finished once the write has been attempted.
                listener.onImportExportFinished();
                break;
        }
    }

    private void exportCSV(String user){
        listener.onImportExportStarted();
        Cursor c = null;
        if(user.equals("All")){
            c = SetsDBUtils.getAllSetsCursor();
        } else {
            c = SetsDBUtils.getAllSetsForUserCursor(user);
        }

        String dateString = Date.savedToDisplay(Date.getDate());
        dateString = dateString.replace('/', '.');
        File root = new File(getActivity().getExternalFilesDir(null), "GymBuddy");
        if (!root.exists()) {
            root.mkdirs();
        }
        // The CSV name has no user in it, so exports for different users on the same display date
        // write to the same file.
        File file = new File(root, "gymbuddy." + dateString + ".csv");
        UnitSystem us = PreferencesUtils.getUnitSystem();
        String dateFormat = PreferencesUtils.getDateFormat();

        try {
            // FileWriter creates or empties the file first. With zero rows, nothing more is
            // written and an empty file is still shared.
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            int rowCount = c.getCount();
            int colCount = c.getColumnCount();

            if (rowCount > 0) {
                c.moveToFirst();
                String columnName;
                String columnValue;
                // Header names follow the cursor's column order, so each header lines up with the
                // values written by the row loop below.
                for (int i = 0; i < colCount; i++) {
                    columnName = c.getColumnName(i);
                    if(columnName.equals("date")){
                        // The date header is labelled with the display format preference. Any
                        // other value leaves it as plain "date".
                        if (dateFormat.equals("MDY")) {
                            columnName += " (M/D/Y)";
                        } else if (dateFormat.equals("DMY")) {
                            columnName += " (D/M/Y)";
                        } else if (dateFormat.equals("YMD")) {
                            columnName += " (Y/M/D)";
                        }
                    } else if(columnName.equals("weight")) {
                        // With metric units this yields "weight (kg) / distance  (km)", because
                        // one weight column holds either a load or a distance depending on the
                        // exercise type.
                        columnName += (us==UnitSystem.Imperial) ? " (lbs)" : " (kg)";
                        columnName += " / distance ";
                        columnName += (us==UnitSystem.Imperial) ? " (miles)" : " (km)";
                    } else if(columnName.equals("reps")) {
                        // reps likewise holds either a repetition count or a time in seconds.
                        columnName += " / time (s)";
                    } else if(columnName.equals("exercise_type")){
                        // Continuing here skips the comma step as well, so the exercise_type and
                        // uuid columns leave no empty field.
                        continue;
                    } else if(columnName.equals("uuid")){
                        continue;
                    }

                    // A comma is written after every column except the one at the last index.
                    if (i != colCount - 1) {
                        bw.write(columnName + ",");
                    } else {
                        bw.write(columnName);
                    }
                }
                bw.newLine();

                for (int i = 0; i < rowCount; i++) {
                    // Each row is reached by its absolute position, and the values are read in the
                    // same column order as the header.
                    c.moveToPosition(i);
                    for (int j = 0; j < colCount; j++) {
                        columnName = c.getColumnName(j);
                        columnValue = c.getString(j);
                        // Stored values are converted only for the metric system:
                        // distance-and-time rows go through milesToKm, other rows through
                        // lbsToKg. Imperial values are written as stored. The row's exercise_type
                        // is read here, so that column must stay in the cursor even though it is
                        // not written. A null or non-numeric weight makes parseDouble throw, which
                        // ends the export in the outer catch.
                        if(columnName.equals("weight") && us.equals(UnitSystem.Metric)){
                            if (c.getString(c.getColumnIndexOrThrow("exercise_type")).equals(ExerciseType.DistanceAndTime.getValue())) {
                                columnValue = String.valueOf(GeneralUtils.milesToKm(Double.parseDouble(columnValue)));
                            } else {
                                columnValue = String.valueOf(GeneralUtils.lbsToKg(Double.parseDouble(columnValue)));
                            }
                        } else if(columnName.equals("exercise_type")){
                            continue;
                        } else if(columnName.equals("uuid")){
                            continue;
                        }
                        // A value holding a comma, quote or line break is quoted, with its quotes
                        // doubled, so it stays in its own column.
                        if (columnValue != null && (columnValue.contains(",") || columnValue.contains("\"") || columnValue.contains("\n") || columnValue.contains("\r"))) {
                            columnValue = "\"" + columnValue.replace("\"", "\"\"") + "\"";
                        }

                        // Values use the same comma rule as the header, so each row has the same
                        // separators.
                        if (j != colCount - 1) {
                            bw.write(columnValue + ",");
                        } else {
                            bw.write(columnValue);
                        }
                    }
                    bw.newLine();
                }
                bw.flush();
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The CSV is shared as text/csv, while the JSON export uses text/plain.
            sendIntent.setType("text/csv");
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sendIntent, "Share with..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cursor is closed and the listener notified on both the success path and the
        // caught-exception path.
        c.close();
        listener.onImportExportFinished();
    }
}
