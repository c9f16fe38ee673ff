/*
 * Shows one card per exercise name for a fixed date and user. Each bind queries that exercise's
 * sets, wraps the cursor in a TodayListCursorAdapter inside the card's ListView, and sizes the
 * list to fit its rows. Clicking the card opens the add-sets screen chosen by the exercise type.
 * When a card is rebound, the cursor it held before is closed.
 */
package rentarel.gymbuddy.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.utilities.ExerciseTypeUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;

public class TodayRVAdapter extends RecyclerView.Adapter<TodayRVAdapter.ViewHolder> {

    /**
     * Holds only the cursor from the most recent onBindViewHolder; each bind overwrites it.
     */
    public Cursor setsForExerciseCursor;
    Activity activity;
    /**
     * Overwritten by every onCreateViewHolder call, so it holds only the last inflated card.
     */
    View view;
    List<String> exercises;
    String date;
    String user;

    public TodayRVAdapter(List<String> exercises, Activity activity, String date, String user) {
        this.exercises = exercises;
        this.activity = activity;
        this.date = date;
        this.user = user;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.today_cardview, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final String exercise = exercises.get(i);
        viewHolder.exercise.setText(exercise);
        // The query runs on every bind, so a card scrolled back into view queries again.
        setsForExerciseCursor = SetsDBUtils.getAllSetsForExerciseAndDateAndUserCursor(exercise, date, user);
        Log.i("TodayRVAdapter", "Retrieved " + setsForExerciseCursor.getCount() + " sets for " + user + " on " + date + " for exercise" + exercise);

        String[] from = new String[]{"weight", "reps"};
        int[] to = new int[]{R.id.today_list_item_weight, R.id.today_list_item_reps};
        TodayListCursorAdapter cursorAdapter = new TodayListCursorAdapter(activity, R.layout.list_item_today_cardview, setsForExerciseCursor, from, to);

        // A rebound card's previous cursor is closed once its list no longer shows it.
        ListAdapter previous = viewHolder.list.getAdapter();
        viewHolder.list.setAdapter(cursorAdapter);
        // The new adapter is installed before the old cursor is closed, so the list never holds a
        // closed cursor, which TodayListCursorAdapter rejects in bindView.
        if (previous != null) {
            ((TodayListCursorAdapter) previous).getCursor().close();
        }

        /**
         * <p>Set list view height to fit the number of sets.</p>
         */
        viewHolder.list.getLayoutParams().height = GeneralUtils.dipsToPixels(5.0F) +
                GeneralUtils.dipsToPixels(40.0F) * (setsForExerciseCursor.getCount());

        // The height above allows 40dp per set plus 5dp, with no room for dividers. For example, 3
        // sets give 5 + 3 × 40 = 125dp, converted to pixels.
        viewHolder.list.setDividerHeight(0);

        // Reads the current row, which the TodayListCursorAdapter constructor moved to the first
        // set. The call throws if the column is absent.
        int typeColIndex = setsForExerciseCursor.getColumnIndexOrThrow("exercise_type");
        final String type = setsForExerciseCursor.getString(typeColIndex);

        viewHolder.cv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Intent addSetsIntent = new Intent();
                // The returned string is appended directly to the package name, so it must carry
                // its own leading separator for the class name to resolve.
                addSetsIntent.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy" + ExerciseTypeUtils.getAddSetsClassString(activity, type));

                // Only the exercise name is passed; the date and user are not sent to the add-sets
                // screen.
                addSetsIntent.putExtra("exercise", exercise);
                activity.startActivity(addSetsIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        ListView list;
        TextView exercise;

        ViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.today_cardview);
            // The list is found inside the card by the platform id android.R.id.list.
            list = (ListView) cv.findViewById(android.R.id.list);
            exercise = (TextView) cv.findViewById(R.id.today_list_item_exercise);
        }
    }
}
