/*
 * Shows a dialog for editing an exercise's warm-up sets, each stored as a map with an int
 * "percent" and an int "reps". newInstance packs the inputs into the fragment's arguments.
 * onCreateDialog unpacks them and inflates the layout, and onResume builds the list adapter over
 * the same sets list and wires the add-set button. Saving a new set appends it to that shared
 * list, refreshes the adapter, resizes the dialog and writes the whole list back through
 * ExercisesDBUtils. Dismissing the dialog notifies the listener given at creation.
 */
package rentarel.gymbuddy.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Map;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.WarmupsSettingsSetsListAdapter;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.interfaces.WarmupSettingsListener;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.ListViewUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;

public class WarmUpsSettingsDialogFragment extends DialogFragment {
    private ListView listView;
    private WarmupsSettingsSetsListAdapter adapter;
    /**
     * Inflated root kept from onCreateDialog so initList and the click handlers can look up their
     * views later; onResume relies on onCreateDialog having run first.
     */
    private View view;
    /**
     * Raw list shared with the adapter, so adding to it and calling notifyDataSetChanged shows the
     * new row.
     */
    private ArrayList sets;
    private LinearLayout addSetView;
    private TextView addSet;
    private String exercise, user;
    private WarmupSettingsListener listener;
    public WarmUpsSettingsDialogFragment(){}

    /**
     * The sets list items and the listener go into the Bundle as Parcelables and are read back by
     * the same keys in onCreateDialog.
     */
    public static WarmUpsSettingsDialogFragment newInstance(UnitSystem unit, ArrayList sets,
                                                            WarmupSettingsListener listener, String user, String exercise)
    {
        WarmUpsSettingsDialogFragment fragment = new WarmUpsSettingsDialogFragment();
        Bundle b = new Bundle();
        b.putSerializable("unit", unit);
        b.putParcelableArrayList("sets", sets);
        b.putParcelable("listener", listener);
        b.putString("user", user);
        b.putString("exercise", exercise);
        fragment.setArguments(b);

        return fragment;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());

        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_warmup_settings, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        listener = getArguments().getParcelable("listener");
        sets = getArguments().getParcelableArrayList("sets");
        exercise = getArguments().getString("exercise");
        user = getArguments().getString("user");

        // A null click handler means Close just dismisses the dialog, which then reaches
        // onDismiss.
        builder.setPositiveButton(getString(R.string.close), null);
        addSet = (TextView) view.findViewById(R.id.add_set);
        if (ThemeUtils.isDarkMode())
            addSet.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.baseline_add_white_24), null, null, null);
        addSetView = (LinearLayout) view.findViewById(R.id.add_set_view);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onResume()
    {
        // The adapter is rebuilt over the current sets list on every resume.
        initList();
        addSet.setOnClickListener(addSetListener);
        super.onResume();

    }

    /**
     * Swaps the add button for an inline input row and sets its unit labels and focus; the save
     * handler is attached anew each time the row is opened.
     */
    View.OnClickListener addSetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addSet.setVisibility(View.GONE);
            addSetView.setVisibility(View.VISIBLE);
            ((TextView) addSetView.findViewById(R.id.add_set_percent_unit)).setText("%");
            ((TextView) addSetView.findViewById(R.id.add_set_reps_unit)).setText(getActivity().getString(R.string.reps));
            EditText percentEditText = (EditText) addSetView.findViewById(R.id.add_set_percent);
            EditText repsEditText = (EditText) addSetView.findViewById(R.id.add_set_reps);
            percentEditText.requestFocus();
            TextView save = (TextView) addSetView.findViewById(R.id.save_set);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String p = percentEditText.getText().toString();
                    String r = repsEditText.getText().toString();
                    // With either field empty, only a toast is shown and nothing is stored; the
                    // row still closes below.
                    if (TextUtils.isEmpty(p) || TextUtils.isEmpty(r))
                        Toast.makeText(getActivity(), getString(R.string.invalid), Toast.LENGTH_SHORT).show();
                    else {
                        int reps = Integer.parseInt(r);
                        int percent = Integer.parseInt(p);
                        // LinkedTreeMap keeps insertion order, so each map lists percent before
                        // reps.
                        Map<String, Integer> map = new LinkedTreeMap<>();
                        map.put("percent", percent);
                        map.put("reps", reps);
                        // Example: percent 50 and reps 10 append {percent=50, reps=10}; the whole
                        // list, not just the new set, is then saved for this user and exercise.
                        sets.add(map);
                        adapter.notifyDataSetChanged();
                        setLayoutHeight();
                        ExercisesDBUtils.updateWarmupsSetsForUser(user, exercise, sets);
                    }
                    // Runs on both branches, so the input row closes after a save or a rejected
                    // entry.
                    addSet.setVisibility(View.VISIBLE);
                    addSetView.setVisibility(View.GONE);
                }
            });

        }
    };

    private void initList()
    {
        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new WarmupsSettingsSetsListAdapter(getActivity(), this, sets, user, exercise);
        listView.setAdapter(adapter);
    }

    /**
     * Sizes the dialog to full width and to 70dp per list row plus 150dp for the rest. For 3 rows
     * that is 210dp + 150dp = 360dp, converted to pixels. The list view's own height is then set
     * from its items.
     */
    public void setLayoutHeight()
    {
        // Updating the dialog's size.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        int rows = (GeneralUtils.dipsToPixels(70) * listView.getCount());
        int title = GeneralUtils.dipsToPixels(150);
        params.height = rows + title;
        this.getDialog().getWindow().setAttributes(params);
        ListViewUtils.setListViewHeightBasedOnItems(listView);
    }

    /**
     * The listener is told before the default dismiss handling runs.
     */
    @Override public void onDismiss(DialogInterface dialog) {
        listener.onSettingsDismissed();
        super.onDismiss(dialog);
    }
}
