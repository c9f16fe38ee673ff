/*
 * Edits a user's warm-up scheme for one exercise in a settings dialog. Each row shows a map's
 * percent and reps. Its delete button removes that entry from the list, writes the whole remaining
 * list to the database for the user and exercise, and refreshes the rows.
 */
package rentarel.gymbuddy.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.dialogs.WarmUpsSettingsDialogFragment;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;

public class WarmupsSettingsSetsListAdapter extends ArrayAdapter<HashMap> {

    private WarmUpsSettingsDialogFragment fragment;
    private String user;
    private String exercise;
    /**
     * The same list object is handed to the ArrayAdapter superclass, so removing from it also
     * changes the adapter's count.
     */
    private ArrayList list;
    private UnitSystem unitSystem;

    public WarmupsSettingsSetsListAdapter(Context context, WarmUpsSettingsDialogFragment fragment, ArrayList objects, String user, String exercise) {
        super(context, 0, objects);
        this.list = objects;
        this.fragment = fragment;
        this.user = user;
        this.exercise = exercise;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.list_item_dialog_warmup_settings, null);
            holder =  new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // remember the row's position
        holder.position = position;

        Map m = (Map) list.get(position);

        // The percent value is concatenated as-is, so any type prints. The reps value must be an
        // Integer for the unboxing below.
        holder.percentText.setText(m.get("percent") + " %");
        int reps = (Integer) m.get("reps");
        String repUnit = reps > 1 ? getContext().getString(R.string.reps) : getContext().getString(R.string.rep);
        holder.repsText.setText(String.valueOf(reps) + " " + repUnit);

        // The listener is set again on every bind so that a recycled row deletes its current
        // position. After a removal, later entries shift down, and the refresh rebinds them;
        // deleting row 1 of 3 moves the old row 2 to position 1.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(position);
                // The whole remaining list is saved before the refresh, so the stored scheme
                // matches what the dialog shows next.
                ExercisesDBUtils.updateWarmupsSetsForUser(user, exercise, list);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class ViewHolder {

        TextView percentText;
        TextView repsText;
        ImageButton delete;
        int position;

        public ViewHolder(View base) {
            percentText = (TextView) base.findViewById(R.id.list_item_dialog_warmup_settings_percent);
            repsText = (TextView) base.findViewById(R.id.list_item_dialog_barbell_settings_reps);
            delete = (ImageButton) base.findViewById(R.id.list_item_dialog_warmup_settings_delete_set);
        }

    } // ViewHolder
}
