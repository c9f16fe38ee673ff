/*
 * Imports a JSON backup into the local databases under a user picked from a spinner. init runs
 * from onActivityCreated: it fills the spinner with the known users, takes the host activity as
 * the ImportExportListener and attaches the import button handler. The handler stores the chosen
 * user and launches the system document picker through the activity. onActivityResult then reads
 * the whole file, parses it with Gson into a list of ContentValues and inserts each record through
 * the matching content provider. Records are routed by their keys into sets, workouts, body fat or
 * body weight; any record whose uuid already exists is skipped, and missing exercises and
 * categories are created first.
 */
package rentarel.gymbuddy.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.interfaces.ImportExportListener;
import rentarel.gymbuddy.providers.BodyFatDBContentProvider;
import rentarel.gymbuddy.providers.BodyWeightDBContentProvider;
import rentarel.gymbuddy.providers.SetsDBContentProvider;
import rentarel.gymbuddy.providers.WorkoutsDBContentProvider;
import rentarel.gymbuddy.utilities.BodyFatDBUtils;
import rentarel.gymbuddy.utilities.BodyWeightDBUtils;
import rentarel.gymbuddy.utilities.CategoriesDBUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.UsersUtils;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;

public class ImportTab extends Fragment {

    /**
     * Request code passed to the activity's startActivityForResult when the document picker is
     * opened.
     */
    public static final int IMPORT_FILE_REQUEST = 5;
    View v;
    /**
     * The host activity, cast in init. The cast throws ClassCastException if the activity does not
     * implement ImportExportListener.
     */
    ImportExportListener listener;
    Spinner spinner;
    /**
     * Set on each import click and read when the picked file comes back, carrying the chosen name
     * across the picker round trip.
     */
    String user = null;

    public ImportTab() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_import, null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // init runs here so getActivity() already returns the attached host.
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        initSpinner();

        listener = (ImportExportListener) getActivity();

        // listen to "Import" button click
        v.findViewById(R.id.import_gb).setOnClickListener(importClickListener);
    }

    private void initSpinner() {
        // set users list default spinner
        spinner = (Spinner) v.findViewById(R.id.import_users_spinner);
        // Each name from UsersUtils.getUsersArray becomes a spinner item. Whatever is selected at
        // click time becomes the owner of every imported record.
        ArrayList<String> usersArray = UsersUtils.getUsersArray();
        ArrayAdapter dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, usersArray);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    // import button handler
    View.OnClickListener importClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // get user's name
            user = ((String) spinner.getSelectedItem()).trim();
            // A selection that reads "User" after trimming counts as no user chosen, so the picker
            // is not opened.
            if (user.equals("User")) // invalid user
            {
                String message = getString(R.string.select_user_import);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            } else { // user is ok
                // open file explorer
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // The activity starts the picker, so the result reaches the activity before this
                // fragment's onActivityResult.
                getActivity().startActivityForResult(intent, IMPORT_FILE_REQUEST);

                // returns with the file, go to onActivityResult
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // A cancelled pick does nothing and sends no started or finished callbacks.
        if (resultCode == Activity.RESULT_OK) {
            // The URI of the selected document is in the returned intent.
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();

                try {
                    // Reported before the file is opened; onImportExportFinished is reached only
                    // if reading the file succeeds, whether or not its content is valid.
                    listener.onImportExportStarted();

                    // open input stream and read json
                    InputStream is = getActivity().getContentResolver().openInputStream(uri);
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    // Lines are joined without separators. JSON keeps its meaning because line
                    // breaks in it are only whitespace between tokens.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    is.close();
                    br.close();

                    String json = sb.toString();

                    // convert json to ArrayList<ContentValues>
                    Type type = new TypeToken<ArrayList<ContentValues>>(){}.getType();
                    ArrayList<ContentValues> contentBuffer = new Gson().fromJson(json, type);

                    try {
                        // save to DB
                        for (int i = 0; i < contentBuffer.size(); i++) {
                            ContentValues v = contentBuffer.get(i);

                            // The key checks run in order: reps, then workout, then bodyfat, then
                            // weight. A record with several of these keys is treated as the first
                            // match.
                            if (v.containsKey("reps")) { // gb set
                                String uuid = v.getAsString("uuid");
                                // Duplicates are detected by uuid, so importing the same file
                                // twice adds nothing the second time.
                                if (!SetsDBUtils.setExists(uuid)) {
                                    v.put("user", user); // change the user to customer user
                                    String category = v.getAsString("category");
                                    // Missing exercises and categories are created before the set
                                    // is inserted. category is used only for that and is removed
                                    // before the insert.
                                    if (!ExercisesDBUtils.exerciseExists(v.getAsString("exercise"))) {
                                        String exerciseType = v.getAsString("exercise_type");
                                        ExercisesDBUtils.addNewExercise(v.getAsString("exercise"), category, exerciseType);
                                    }
                                    if (!CategoriesDBUtils.categoryExists(category)) {
                                        CategoriesDBUtils.saveNewCategory(category);
                                    }
                                    v.remove("category");
                                    getActivity().getContentResolver().insert(SetsDBContentProvider.CONTENT_URI, v);
                                }
                            } else if (v.containsKey("workout")) { // workout
                                String uuid = v.getAsString("uuid");
                                if (!WorkoutsDBUtils.workoutItemExists(uuid)) {
                                    // If the exercise key is absent, equals throws
                                    // NullPointerException, which the catch below reports as an
                                    // invalid file.
                                    String exercise = v.getAsString("exercise");
                                    // An empty exercise marks the workout header row. Header and
                                    // items alike take the selected user, as exported items carry
                                    // none.
                                    if (exercise.equals("")) { // workout
                                        v.put("user", user); // change to customer user
                                    } else { // workout item
                                        v.put("user", user);
                                        if (exercise.length() > 0) {
                                            if (!ExercisesDBUtils.exerciseExists(v.getAsString("exercise"))) {
                                                String exerciseType = v.getAsString("exercise_type");
                                                String category = v.getAsString("category");
                                                ExercisesDBUtils.addNewExercise(exercise, category, exerciseType);
                                                if (!CategoriesDBUtils.categoryExists(category)) {
                                                    CategoriesDBUtils.saveNewCategory(category);
                                                }
                                            }
                                        }
                                    }
                                    // exercise_type and category are removed from workout headers
                                    // and items alike before the insert.
                                    v.remove("exercise_type");
                                    v.remove("category");
                                    getActivity().getContentResolver().insert(WorkoutsDBContentProvider.CONTENT_URI, v);
                                }
                            } else if (v.containsKey("bodyfat")) { // bodyfat
                                String uuid = v.getAsString("uuid");
                                if (!BodyFatDBUtils.bodyFatItemExists(uuid)) {
                                    v.put("user", user);
                                    getActivity().getContentResolver().insert(BodyFatDBContentProvider.CONTENT_URI, v);
                                }
                            } else { // body weight
                                // A record with none of the four keys is skipped without notice.
                                if (v.containsKey("weight")) {
                                    String uuid = v.getAsString("uuid");
                                    if (!BodyWeightDBUtils.bodyWeightItemExists(uuid)) {
                                        v.put("user", user);
                                        getActivity().getContentResolver().insert(BodyWeightDBContentProvider.CONTENT_URI, v);
                                    }
                                }
                            }

                        } // end for each item

                    } catch (NullPointerException e) {
                        // Missing fields or a null list end the loop here. The finished callback
                        // below is still sent.
                        Toast.makeText(getActivity(), getString(R.string.invalid_file), Toast.LENGTH_SHORT).show(); // unexpected
                    }
                    listener.onImportExportFinished();
                } catch (FileNotFoundException e) {
                    // A file that cannot be opened is only logged, and no finished callback is
                    // sent.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    // The file is not a JSON list of records; nothing was imported.
                    Toast.makeText(getActivity(), getString(R.string.invalid_file), Toast.LENGTH_SHORT).show();
                    listener.onImportExportFinished();
                }
            } // end if intent data != null

        } // end if result ok

    } // end onActivityResult
} // end class
