/*
 * Shows the warm-up sets for one exercise and user, sorted by their percent value, against a given
 * weight. The dialog window grows with the number of sets. Arguments from newInstance are read in
 * onStart through init rather than in onCreateDialog. The edit button opens
 * WarmUpsSettingsDialogFragment with the current sets and a listener. When that dialog reports it
 * was dismissed, the listener closes the dialog tagged "warmup" and shows a new one with the same
 * arguments, so the sets are read from the database again.
 */
package rentarel.gymbuddy.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.WarmUpSetsListAdapter;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.interfaces.WarmupSettingsListener;
import rentarel.gymbuddy.interfaces.WarmupsListener;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.ListViewUtils;

public class WarmUpsDialogFragment extends DialogFragment implements WarmupsListener{

    private UnitSystem unitSystem;
    private ListView listView;
    private ArrayList setsList;
    private int weight;
    private TextView weightTextView;
    private Activity activity;
    private View view;
    private String user;
    private String exercise;
    private ImageButton edit;
    /**
     * The interface also requires Parcelable methods, and only onSettingsDismissed does any work
     * here.
     */
    private WarmupSettingsListener listener = new WarmupSettingsListener() {
        @Override
        public void onSettingsDismissed() {
            // Dismisses the dialog shown under "warmup" before showing its replacement under the
            // same tag, so only one stays open. It uses the fields that init filled from this
            // dialog's arguments.
            Fragment previousFragment = activity.getFragmentManager().findFragmentByTag("warmup");
            if (previousFragment != null) {
                ((DialogFragment) previousFragment).dismiss();
            }
            WarmUpsDialogFragment.newInstance(weight, unitSystem, user, exercise).show(activity.getFragmentManager(), "warmup");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    };

    public static WarmUpsDialogFragment newInstance(int weight, UnitSystem unitSystem, String user, String exercise){
        WarmUpsDialogFragment frag = new WarmUpsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("weight", weight);
        bundle.putSerializable("unit", unitSystem);
        bundle.putString("user", user);
        bundle.putString("exercise", exercise);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_warmups, null);
        edit = (ImageButton) view.findViewById(R.id.edit_warmups);
        edit.setOnClickListener(v -> onSettings());
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // init needs the view from onCreateDialog, the activity from onAttach and a live dialog,
        // because setLayoutHeight resizes the dialog window.
        if(view != null && activity != null && getDialog() != null)
            init();
    }

    private void init() {
        unitSystem = (UnitSystem)getArguments().getSerializable("unit");
        weight = getArguments().getInt("weight");
        weightTextView = (TextView)view.findViewById(R.id.oneRM_text);
        weightTextView.setText(String.valueOf(weight));
        user = getArguments().getString("user");
        exercise = getArguments().getString("exercise");

        // A raw list whose elements the comparator treats as Map<String,Integer> entries that each
        // hold a "percent" key.
        setsList = (ArrayList)ExercisesDBUtils.getWarmUpSetsForUser(user, exercise);
        // Ascending by percent, so sets at 80, 40 and 60 are listed as 40, 60, 80.
        Collections.sort(setsList, new WarmupSetComparator("percent"));
        initList();

        ExercisesDBUtils.getDefaultWeightIncrementForExercise(exercise);
    }

    class WarmupSetComparator implements Comparator<Map<String,Integer>> {
        private final String key;
        public WarmupSetComparator(String key) {
            this.key = key;
        }

        /**
         * Unboxes both values under the key and orders them ascending.
         */
        public int compare(Map<String,Integer> first, Map<String,Integer> second) {
            int firstValue = first.get(key);
            int secondValue = second.get(key);
            return ((Integer)firstValue).compareTo(secondValue);
        }
    }

    private void initList(){
        listView = (ListView)view.findViewById(R.id.listview);

        WarmUpSetsListAdapter adapter = new WarmUpSetsListAdapter(getActivity(), unitSystem, setsList, weight, exercise);
        listView.setAdapter(adapter);

        setLayoutHeight();
    }
    public void setLayoutHeight(){
        android.view.WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        // The window height is count × 70dp plus 150dp, so three sets give 3 × 70 + 150 = 360dp
        // converted to pixels.
        lp.height = listView.getCount() * GeneralUtils.dipsToPixels(70) + GeneralUtils.dipsToPixels(150);
        getDialog().getWindow().setAttributes(lp);
        // After the window is sized, the list itself is resized to fit its items.
        ListViewUtils.setListViewHeightBasedOnItems(listView);
    }

    @Override
    public void onSettings() {
        // The settings dialog receives setsList and the listener, and calls onSettingsDismissed
        // through it when it closes.
        WarmUpsSettingsDialogFragment.newInstance(unitSystem, setsList, listener, user, exercise).show(activity.getFragmentManager(), "warmup_settings");
    }
}
