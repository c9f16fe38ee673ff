/*
 * Shows the current user's workouts as a scrolling list of cards and lets the user open, rename,
 * delete, copy or annotate each one. On resume, a Handler waits until the fragment is visible and
 * then starts a cursor loader on the activity's loader manager. Each finished load stores the
 * cursor, and fillList turns it into a list of distinct workout names behind a fresh RVAdapter.
 * Tapping a card opens the edit activity, and a long press opens an options dialog whose choices
 * write through WorkoutsDBUtils. onActivityCreated must set up the list before any load can
 * finish, and onPause cancels pending checks and destroys the loader.
 */
package rentarel.gymbuddy.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;
import rentarel.gymbuddy.utilities.UsersUtils;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;
import rentarel.gymbuddy.views.RecyclerViewEmptySupport;

/**
 * Is both a startup page candidate and the callback for its own cursor loader, so onCreateLoader,
 * onLoadFinished and onLoaderReset all receive loaders started from onResume.
 */
public class WorkoutsPage extends StartupPageFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set only by onLoadFinished and cleared by onLoaderReset. fillList reads it straight after it
     * is set, so it is not null there.
     */
    private Cursor workoutsCursor;
    /**
     * Used by initLoader, destroyLoader and the id check in onCreateLoader. The loader manager
     * belongs to the activity, so this id shares one id space with every other user of that
     * manager.
     */
    private static final int WORKOUTS_LOADER = 401;
    private Tracker mTracker;

    /**
     * Assigned in onActivityCreated. Each completed load gives it a new adapter instead of
     * updating the old one.
     */
    private RecyclerViewEmptySupport list;

    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment.
     * onPause clears everything queued on it.
     */
    private final Handler handler = new Handler();

    /**
     * True only when the stored startup page preference equals this page's string resource
     * exactly.
     */
    @Override
    public boolean isStartupPage() {
        return PreferencesUtils.getStartupPage().equals(getString(R.string.startup_page_workouts));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workouts_tab, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so getView() already returns the inflated layout that the
        // lookups below depend on.
        super.onActivityCreated(savedInstanceState);

        // get the list
        list = (RecyclerViewEmptySupport) getView().findViewById(R.id.workouts_list);
        list.setEmptyView(getView().findViewById(R.id.workouts_empty_view));
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        list.setLayoutManager(llm);

        // obtain the shared Tracker instance
        GymBuddyApplication application = (GymBuddyApplication) getActivity().getApplication();
        // The screen view hit is sent once per activity creation, not on each resume.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("WorkoutsPage");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();

        // start loading once the fragment is visible, checking again every 100 ms
        // The first visibility check runs 500 ms after resume. After that, the runnable reposts
        // itself every 100 ms for as long as the fragment is not visible, until onPause drops it.
        // The Handler is bound to the main looper because the fragment is made on the main
        // thread, so initLoader is called there too.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isVisible() is only true when the fragment is added, not hidden, and its view is
                // attached and shown. If a loader with this id already exists, initLoader reuses
                // it and does not start a new query.
                if (isVisible()) {
                    getActivity().getLoaderManager().initLoader(WORKOUTS_LOADER, null, WorkoutsPage.this);
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending runnable and message, so a delayed visibility check
        // cannot call initLoader after the pause. Destroying the loader makes the next onResume
        // build a new one, so the list is queried again each time the page comes back.
        handler.removeCallbacksAndMessages(null);
        getActivity().getLoaderManager().destroyLoader(WORKOUTS_LOADER);
    }

    /**
     * Collects the distinct workout names in first-seen order and binds them to a new adapter. For
     * example, rows "Push", "Pull", "Push" give the list ["Push", "Pull"]. If the cursor is empty,
     * moveToFirst returns false, so an adapter with zero items is set. The contains check scans
     * the whole list on every row, so the cost grows with the square of the row count.
     */
    private void fillList() {
        ArrayList<String> workouts = new ArrayList<>();

        //build a list of all workouts, filtering out duplicates
        if (workoutsCursor.moveToFirst()) {
            while (!workoutsCursor.isAfterLast()) {
                // The loader's projection has to include a column named "workout". The index is
                // looked up again on every row.
                int workoutColumnIndex = workoutsCursor.getColumnIndex("workout");
                String workout = workoutsCursor.getString(workoutColumnIndex);
                if (!workouts.contains(workout)) {
                    workouts.add(workout);
                }
                workoutsCursor.moveToNext();
            }
        }

        // Wraps each name in a Workout, keeping the same order as the de-duplicated list.
        List<WorkoutsPage.Workout> workoutList = new ArrayList<WorkoutsPage.Workout>();
        for (int i = 0; i < workouts.size(); i++) {
            String workout = workouts.get(i);
            Workout thisWorkout = new Workout(workout);
            workoutList.add(thisWorkout);
        }

        RVAdapter adapter = new RVAdapter(workoutList);
        list.setAdapter(adapter);
    }

    /**
     * Holds only the display name. The row handlers read the name from the bound TextView, not
     * from this object.
     */
    private class Workout {
        String name;
        Workout(String name) {
            this.name = name;
        }
    }

    /**
     * Keeps the list it is given as a direct reference. Its item count and bound names come
     * straight from that list.
     */
    private class RVAdapter extends RecyclerView.Adapter<RVAdapter.WorkoutViewHolder> {

        List<Workout> workouts;

        RVAdapter(List<Workout> workouts){
            this.workouts = workouts;
        }

        @Override
        public WorkoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_workouts, parent, false);
            return new WorkoutViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final WorkoutViewHolder thisHolder, int i) {
            thisHolder.workoutName.setText(workouts.get(i).name);

            if (ThemeUtils.isDarkMode()) {
                thisHolder.arrow.setImageDrawable(getResources().getDrawable(R.drawable.timer_dialog_increment));
            } else {
                thisHolder.arrow.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow_blue));
            }

            thisHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The name is read from the TextView at click time, so it matches whatever
                        // was last bound to this holder.
                        String workoutName = thisHolder.workoutName.getText().toString();
                        Intent intent = new Intent();
                        // The string resource is appended to the package name with no separator
                        // added, so its value has to supply the rest of the fully qualified
                        // activity class name.
                        intent.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy" + getString(R.string.activity_edit_workout));
                        intent.putExtra("workout", workoutName);
                        startActivity(intent);
                }
            });

            thisHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    AlertDialog.Builder optionsBuilder = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());

                    final String workout = thisHolder.workoutName.getText().toString();

                    // The order of these entries sets the index that the switch below receives: 0
                    // rename, 1 delete, 2 copy, 3 info.
                    String[] options = new String[] {
                            getString(R.string.rename_workout),
                            getString(R.string.delete_workout),
                            getString(R.string.copy_workout),
                            getString(R.string.set_workout_info)
                    };

                    optionsBuilder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case 0: //rename
                                    AlertDialog.Builder renameDialog;
                                    LayoutInflater inflater = getActivity().getLayoutInflater();
                                    View renameView = inflater.inflate(R.layout.dialog_single_input, null);

                                    TextView textView = (TextView) renameView.findViewById(R.id.dialog_single_input_text);
                                    textView.setText(getString(R.string.enter_new_workout_name, workout));

                                    renameDialog = new AlertDialog.Builder(getContext(), DialogUtils.getDialogStyle());
                                    renameDialog.setView(renameView);
                                    final EditText et = (EditText) renameView.findViewById(R.id.dialog_single_input_edittext);
                                    // Appending rather than setting the text leaves the cursor
                                    // after the prefilled name, ready for editing.
                                    et.append(workout);

                                    renameDialog.setPositiveButton(getString(R.string.rename), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            et.append("");
                                            // Trimming means a whitespace-only entry is rejected.
                                            // For example, "   " becomes "" with length 0 and
                                            // shows the invalid-name toast, while "Legs " is saved
                                            // as "Legs".
                                            String newName = et.getText().toString().trim();
                                            if (newName != null && newName.length() > 0) {
                                                WorkoutsDBUtils.updateWorkoutName(workout, newName);
                                                Toast.makeText(getContext(), getString(R.string.workout_renamed, workout, newName), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getContext(), getString(R.string.invalid_workout_name), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                    renameDialog.setNegativeButton(getString(R.string.cancel), null);
                                    renameDialog.create().show();
                                    break;
                                case 1: //delete
                                    // Deletes the workout for the current user at once. The
                                    // snackbar below gives a long-duration window in which Undo
                                    // can be pressed.
                                    WorkoutsDBUtils.deleteWorkout(workout, PreferencesUtils.getCurrentUser());

                                    Snackbar snackbar = Snackbar
                                            .make(getActivity().findViewById(R.id.main_coordinator_layout), getString(R.string.workout_deleted, workout), Snackbar.LENGTH_LONG);
                                    ViewGroup group = (ViewGroup) snackbar.getView();
                                    group.setBackgroundColor(getResources().getColor(R.color.blue));
                                    snackbar.setAction(getString(R.string.undo), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Undo calls addNewWorkout with just the name and then
                                            // shows a second snackbar confirming the re-add.
                                            WorkoutsDBUtils.addNewWorkout(workout);

                                            Snackbar snackbar = Snackbar
                                                    .make(getActivity().findViewById(R.id.main_coordinator_layout), getString(R.string.workout_readded, workout), Snackbar.LENGTH_LONG);
                                            ViewGroup group = (ViewGroup) snackbar.getView();
                                            group.setBackgroundColor(getResources().getColor(R.color.blue));
                                            snackbar.show();
                                        }
                                    });
                                    snackbar.setActionTextColor(getResources().getColor(R.color.light_blue));
                                    snackbar.show();
                                    // Closes the options dialog once the snackbar has been shown.
                                    dialog.dismiss();

                                    break;
                                case 2: //copy workout

                                    // Holds the names of the checked users. It is shared by the
                                    // checkbox listeners, which fill it, and the Copy button,
                                    // which reads it.
                                    final ArrayList<String> usersToAdd = new ArrayList<>();

                                    //get all users except current
                                    final ArrayList<String> users = UsersUtils.getUsersArray();
                                    // remove(Object) takes out the first entry equal to the
                                    // current user's name, so the current user is never offered as
                                    // a copy target.
                                    users.remove(PreferencesUtils.getCurrentUser());

                                    AlertDialog.Builder copyDialog;

                                    copyDialog = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());

                                    LayoutInflater copyInflater = getActivity().getLayoutInflater();
                                    View copyDialogLayout = copyInflater.inflate(R.layout.dialog_select_users, null);

                                    copyDialog.setView(copyDialogLayout);

                                    // ArrayAdapter writes each user name into the view given by
                                    // textViewResourceId, which is the checkbox here. The check
                                    // listener can therefore recover the user from the checkbox's
                                    // own text.
                                    class Adapter extends ArrayAdapter {
                                        public Adapter(Context context, int resource, int textViewResourceId, List objects) {
                                            super(context, resource, textViewResourceId, objects);
                                        }

                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            View view = super.getView(position, convertView, parent);

                                            CheckBox cbox = (CheckBox) view.findViewById(R.id.checkbox);
                                            // setOnCheckedChangeListener replaces any listener
                                            // left on a recycled checkbox, so each view has one
                                            // listener at a time. Each check adds the name once,
                                            // and each uncheck removes one copy.
                                            cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                    if (isChecked) {
                                                        usersToAdd.add(buttonView.getText().toString());
                                                    } else {
                                                        usersToAdd.remove(buttonView.getText().toString());
                                                    }
                                                }
                                            });
                                            return view;
                                        }
                                    }

                                    ListView listview = (ListView) copyDialogLayout
                                            .findViewById(R.id.listview);
                                    listview.setAdapter(new Adapter(getActivity(),
                                            R.layout.dialog_select_users_item,
                                            R.id.checkbox,
                                            users));

                                    copyDialog.setNegativeButton(getString(R.string.cancel), null);
                                    copyDialog.setPositiveButton(getString(R.string.copy), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface copyDialog, int which) {

                                            //copy the workout and its exercises from the current user to each selected user
                                            Cursor c = WorkoutsDBUtils.getExercisesForWorkoutAndUser(workout, PreferencesUtils.getCurrentUser());

                                            for (int i = 0; i < usersToAdd.size(); i++) {

                                                WorkoutsDBUtils.addNewWorkoutForUser(workout, usersToAdd.get(i));

                                                // Rewinding is needed because the previous user's
                                                // pass left the cursor after its last row. Without
                                                // it, every user after the first would get the
                                                // workout with no exercises.
                                                c.moveToFirst();
                                                //copy each exercise to new user
                                                while (!c.isAfterLast()) {
                                                    int isSuperset = c.getInt(c.getColumnIndex("is_superset"));
                                                    String exercise = c.getString(c.getColumnIndex("exercise"));
                                                    int numberSets = c.getInt(c.getColumnIndex("number_sets"));
                                                    // A row with is_superset 0 is copied with a 0 flag.
                                                    // Any other row passes 1 with its group and
                                                    // position. For example, a row with group 2 and
                                                    // position 1 becomes
                                                    // copySupersetExerciseForUser(workout, exercise,
                                                    // numberSets, 1, 2, 1, user).
                                                    if (isSuperset == 0) {
                                                        WorkoutsDBUtils.copyExerciseForUser(workout, exercise, 0, usersToAdd.get(i), numberSets);
                                                    } else {
                                                        int supersetGroup = c.getInt(c.getColumnIndex("superset_group"));
                                                        int position = c.getInt(c.getColumnIndex("superset_position"));
                                                        WorkoutsDBUtils.copySupersetExerciseForUser(workout, exercise, numberSets, 1, supersetGroup, position, usersToAdd.get(i));
                                                    }
                                                    c.moveToNext();
                                                }

                                            }
                                            c.close();
                                        }
                                    });

                                    AlertDialog alertdialog = copyDialog.create();
                                    alertdialog.show();
                                    // Makes the dialog 300 by 300 dp, converted to pixels. The
                                    // size is applied after show(), once the dialog's window has
                                    // been set up.
                                    alertdialog.getWindow().setLayout(GeneralUtils.dipsToPixels(300), GeneralUtils.dipsToPixels(300));

                                    break;
                                case 3: //set workout info
                                    AlertDialog.Builder infoDialog = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());
                                    LayoutInflater infoInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View infoView = infoInflater.inflate(R.layout.dialog_single_input, null);
                                    final EditText editText = (EditText) infoView.findViewById(R.id.dialog_single_input_edittext);
                                    TextView textViewTitle = (TextView) infoView.findViewById(R.id.dialog_single_input_text);

                                    // Prefills the field with the stored info, so saving without
                                    // edits writes back the same text.
                                    editText.setText(WorkoutsDBUtils.getWorkoutInfo(workout));
                                    textViewTitle.setText(getString(R.string.set_workout_info) + " for " + workout);

                                    infoDialog.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String workoutInfo = editText.getText().toString();
                                            // Saves the text as typed, with no trimming. An empty
                                            // field stores an empty string.
                                            WorkoutsDBUtils.setWorkoutInfo(workout, workoutInfo);
                                            dialog.dismiss();
                                        }
                                    });

                                    infoDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    infoDialog.setView(infoView);

                                    AlertDialog addInfoDialog = infoDialog.create();
                                    addInfoDialog.show();

                                    break;
                            }
                        }
                    });

                    Dialog optionsDialog = optionsBuilder.create();
                    // Lets a tap outside the options list dismiss it without choosing an option.
                    optionsDialog.setCanceledOnTouchOutside(true);
                    optionsDialog.show();

                    return true; // this is consuming the click so it doesn't register a short click
                }
            });
        }

        @Override
        public int getItemCount() {
            // Matches the size of the list passed to the constructor, which fillList fills with
            // de-duplicated names.
            return workouts.size();
        }

        /**
         * Caches the view lookups for one card so binding does not search the layout again. layout
         * is the view that receives the tap and long-press listeners.
         */
        public class WorkoutViewHolder extends RecyclerView.ViewHolder {
            View view;
            CardView cardView;
            TextView workoutName;
            LinearLayout layout;
            ImageView arrow;

            WorkoutViewHolder(View itemView) {
                super(itemView);
                this.view = itemView;
                this.cardView = (CardView) itemView.findViewById(R.id.list_item_workout_cardview);
                this.workoutName = (TextView) itemView.findViewById(R.id.list_item_workout_name);
                this.layout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
                this.arrow = (ImageView) itemView.findViewById(R.id.list_item_workout_arrow);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id != WORKOUTS_LOADER) {
            return null;
        }
        return WorkoutsDBUtils.getAllWorkoutsForCurrentUserLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        workoutsCursor = data;
        fillList();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        workoutsCursor = null;
    }
}
