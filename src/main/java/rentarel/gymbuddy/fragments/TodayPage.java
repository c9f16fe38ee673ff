/*
 * Shows today's logged exercises for the current user, and a separate list of today's workout
 * items stored as sets under the user value "this_is_a_workout_item". Two loaders are restarted on
 * every resume and destroyed on every pause. onLoadFinished sends the sets cursor through
 * sortCursor and fillList, and the workout cursor through fillWorkoutList. The sets list gets its
 * adapter from a ListFiller background task, while the workout list binds its cursor directly,
 * opens the add-sets screen on tap and offers removal on long press. The host's floating action
 * button hides during scrolling and reappears when scrolling stops.
 */
package rentarel.gymbuddy.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.TodayRVAdapter;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.objects.Date;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ExerciseTypeUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;

public class TodayPage extends StartupPageFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Distinct exercise names from the latest sets cursor, in first-seen order. sortCursor
     * rebuilds it on each load, and fillList and ListFiller read it.
     */
    private ArrayList<String> exerciseList;
    private RecyclerView recyclerView;
    /**
     * Latest cursor delivered by each loader. workoutCursor is also checked when an item is
     * removed.
     */
    private Cursor cursor, workoutCursor;
    /**
     * Host activity, set in onAttach and used as the context for adapters and dialogs.
     */
    AppCompatActivity activity;
    private int scrollDist = 0;
    private ListView workoutList;
    /**
     * Loader ids that onLoadFinished and onLoaderReset use to tell the two queries apart.
     */
    private static final int SETS_LOADER = 101, WORKOUT_LOADER = 102;
    private ListFiller listFiller;
    private SimpleCursorAdapter workoutAdapter;
    public static boolean fabVisible = true;

    @Override
    public boolean isStartupPage() {
        // True when the stored startup page equals the today-page string, which the settings
        // screen also uses as its default summary.
        return PreferencesUtils.getStartupPage().equals(getString(R.string.startup_page_today));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_today_tab, container, false);
    }

    @Override
    public void onAttach(Activity hostActivity) {
        super.onAttach(hostActivity);
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        activity = (AppCompatActivity) hostActivity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() is set once onCreateView has returned.
        recyclerView = (RecyclerView) getView().findViewById(R.id.today_list);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Looked up once when the listener is created. The button belongs to the host
            // activity's layout, not this fragment's.
            FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.fab);

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // By Java precedence this reads dy > 0 || (dy < 0 && fab.isShown()). Scrolling
                // down always hides the button; scrolling up hides it only if it is shown.
                if (dy > 0 || dy < 0 && fab.isShown()) {
                    fab.hide();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button is shown again whenever scrolling comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    fab.show();
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        workoutList = (ListView) getView().findViewById(R.id.today_workout_list);

        // Reports a screen view named TodayPage through the application's analytics tracker.
        Tracker tracker = ((GymBuddyApplication) getActivity().getApplication()).getDefaultTracker();
        tracker.setScreenName("TodayPage");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onResume() {
        super.onResume();
        LoaderManager lm = LoaderManager.getInstance(this);
        // Restarting discards any earlier results, so both queries rerun at each resume with the
        // date Date.getDate() returns then.
        lm.restartLoader(SETS_LOADER, null, this);
        lm.restartLoader(WORKOUT_LOADER, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LoaderManager lm = LoaderManager.getInstance(this);
        // Destroying a loader that has delivered data calls onLoaderReset, which detaches the
        // workout cursor from its adapter.
        lm.destroyLoader(SETS_LOADER);
        lm.destroyLoader(WORKOUT_LOADER);
    }

    private void fillList() {
        // An empty day hides the list and leaves its previous adapter in place.
        if (!exerciseList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            listFiller = new ListFiller();
            // Adapter creation runs in ListFiller, and the activity passed here becomes its
            // context.
            listFiller.execute(activity);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void fillWorkoutList() {
        // moveToFirst returns false for an empty cursor, which hides the list.
        if (!workoutCursor.moveToFirst()) {
            workoutList.setVisibility(View.GONE);
        } else {
            workoutList.setVisibility(View.VISIBLE);
            String[] from = new String[] {
                    "exercise"
            };
            int[] to = new int[] {
                    android.R.id.text1
            };
            // Binds each row's exercise column to the single text view of the stock list item.
            // Flags 0 registers no content observer on the cursor.
            workoutAdapter = new SimpleCursorAdapter(activity, android.R.layout.simple_list_item_1, workoutCursor, from, to, 0);

            workoutList.setAdapter(workoutAdapter);
            workoutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // The row's text is the exercise name, because the adapter binds only that
                    // column.
                    final String exercise = ((TextView) view).getText().toString();
                    Cursor c = (Cursor) parent.getItemAtPosition(position);
                    Intent intent = new Intent();
                    // The tapped row's exercise_type goes to ExerciseTypeUtils, which gives the
                    // class-name suffix appended to the package name.
                    String type = c.getString(c.getColumnIndex("exercise_type"));

                    intent.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy" + ExerciseTypeUtils.getAddSetsClassString(getActivity(), type));
                    intent.putExtra("exercise", exercise);
                    startActivity(intent);
                }
            });

            workoutList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, DialogUtils.getDialogStyle());
                    final String exercise = ((TextView) view).getText().toString();

                    String[] items = new String[] {
                            getString(R.string.remove)
                    };
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // When only one row remains, the adapter drops its cursor
                                    // before the delete, which leaves the list empty.
                                    if (workoutCursor.getCount() == 1) {
                                        workoutAdapter.swapCursor(null);
                                    }
                                    // Deletes every set stored for this exercise under the workout
                                    // marker user, not just one row.
                                    SetsDBUtils.deleteSetsForUserAndExercise("this_is_a_workout_item", exercise);
                                    dialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                    return true;
                }
            });
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Both queries use the same sets-for-date-and-user loader and differ only in the user
        // value. An unknown id gets no loader.
        switch (id) {
            case SETS_LOADER:
                String currentUser = PreferencesUtils.getCurrentUser();
                return SetsDBUtils.getAllSetsForDateAndUserLoader(Date.getDate(), currentUser);
            case WORKOUT_LOADER:
                return SetsDBUtils.getAllSetsForDateAndUserLoader(Date.getDate(), "this_is_a_workout_item");
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case SETS_LOADER:
                // This cursor is only scanned for names; the row adapter is built from
                // exerciseList, not from this cursor.
                this.cursor = cursor;
                sortCursor();
                fillList();
                break;
            case WORKOUT_LOADER:
                workoutCursor = cursor;
                fillWorkoutList();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case WORKOUT_LOADER:
                // Only the workout list keeps a loader cursor inside an adapter, so it is the only
                // one released here.
                if (workoutAdapter != null) {
                    workoutAdapter.swapCursor(null);
                }
        }
    }

    //Also adds to exerciseList
    private void sortCursor() {
        // Collects distinct exercise names in cursor order, so rows Squat, Bench, Squat give
        // [Squat, Bench]. The loop leaves the cursor after its last row.
        exerciseList = new ArrayList<String>();
        int columnIndex;

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            columnIndex = cursor.getColumnIndex("exercise");
            String exercise = cursor.getString(columnIndex);
            if (!exerciseList.contains(exercise)) {
                exerciseList.add(exercise);
            }
        }
    }

    /**
     * Builds the TodayRVAdapter off the main thread, then posts setAdapter back to the UI thread,
     * because views may only be changed there.
     */
    private class ListFiller extends AsyncTask<Activity, Void, Void> {
        TodayRVAdapter adapter;

        @Override
        protected Void doInBackground(Activity... params) {
            // Reads exerciseList, today's date and the current user at the moment the task runs.
            adapter = new TodayRVAdapter(exerciseList, params[0], Date.getDate(), PreferencesUtils.getCurrentUser());
            params[0].runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setAdapter(adapter);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
