/*
 * Base for a tab that shows cursor rows in a list. It inflates the list layout and calls the
 * subclass hooks to set up the list, title, loader and floating button once the activity exists.
 * On each resume it starts a cursor loader whose callbacks store the cursor and let the subclass
 * fill the list. On reset the adapter's cursor is dropped. Each creation also sends a screen view
 * to the analytics tracker.
 */
package rentarel.gymbuddy.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.application.GymBuddyApplication;

public abstract class CategoriesOrExercisesFragment extends Fragment {

    protected ListView list;
    protected SimpleCursorAdapter adapter;
    /**
     * Static, so one value is shared by every subclass of this class.
     */
    protected static int LOADER;
    /**
     * Latest cursor from the loader, set just before fillList runs.
     */
    protected Cursor cursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exercises_tab, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getLoaderManager().destroyLoader(LOADER);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        list = (ListView)getView().findViewById(R.id.exercise_tab_list);
        // Subclass hooks run in this order once the view exists; onResume later starts the loader
        // with LOADER.
        setupList();
        setTitle();
        setLoader();
        setupFAB();

        registerForContextMenu(list);

        // Get tracker.
        Tracker t = ((GymBuddyApplication) getActivity().getApplication()).getDefaultTracker();
        // Set screen name.
        t.setScreenName("Exercises page");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();

        // initLoader reuses an existing loader with this id and its data, and creates one through
        // getLoader only when none exists.
        LoaderManager.getInstance(this).initLoader(LOADER, null, loaderCallbacks);
    }

    protected LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            return getLoader();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor mData){
            cursor = mData;
            fillList();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // adapter must be set by then, since the old cursor is swapped out of it here.
            adapter.swapCursor(null);
        }
    };

    protected abstract Loader<Cursor> getLoader();
    protected abstract void fillList();
    protected abstract void setupList();
    protected abstract void setTitle();
    protected abstract void setLoader();
    protected abstract void setupFAB();
}
