/*
 * Lists every recorded set of one exercise for one user, newest dates first. The exercise and user
 * travel in the argument bundle built by newInstance. onCreateDialog queries the sets and binds
 * the date, reps and weight columns to row views through ExerciseHistoryListAdapter. The cursor is
 * closed when the dialog is dismissed.
 */
package rentarel.gymbuddy.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.ExerciseHistoryListAdapter;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;

public class ExerciseHistoryDialog extends DialogFragment {

    /**
     * Packs exercise and user into the arguments that onCreateDialog reads, so they survive the
     * fragment being recreated.
     */
    public ExerciseHistoryDialog newInstance(String exercise, String user){
        ExerciseHistoryDialog instance = new ExerciseHistoryDialog();
        Bundle args = new Bundle();
        args.putString("exercise", exercise);
        args.putString("user", user);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Kept as a field because it backs the adapter for the dialog's lifetime and onDismiss has to
     * close it.
     */
    private Cursor cursor;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(cursor != null)
            cursor.close();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());
        Bundle args = getArguments();

        String exercise = args.getString("exercise");
        String user = args.getString("user");
        // Sorted newest date first, with sets on the same date kept in ascending _id order.
        cursor = SetsDBUtils.getAllSetsForExerciseAndUserCursor(exercise, user, "date DESC, _id ASC");

        // columns[i] is shown in layoutIds[i], so both arrays must keep the same order.
        String[] columns = new String[]{
                "date",
                "reps",
                "weight"
        };
        int[] layoutIds = new int[]{
                R.id.exercise_history_list_item_date,
                R.id.exercise_history_list_item_reps,
                R.id.exercise_history_list_item_weight
        };

        ExerciseHistoryListAdapter adapter = new ExerciseHistoryListAdapter(getContext(), R.layout.list_item_exercise_history, cursor, columns, layoutIds);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_exercise_history, null);
        ListView listView = (ListView) dialogView.findViewById(android.R.id.list);
        // The empty view is shown in place of the list when the query returns no rows.
        listView.setEmptyView(dialogView.findViewById(android.R.id.empty));
        listView.setAdapter(adapter);

        builder.setView(dialogView);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
