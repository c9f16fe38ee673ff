/*
 * Shows barbell plates in the barbell settings dialog, one row per HashMap holding "weight" and
 * "color". Each row displays its weight with a unit label and a colour swatch. Tapping the swatch
 * opens a colour picker; the chosen colour updates the map and the same index of the JSON colour
 * list stored under the unit's preference key. Deleting a row removes that index from both stored
 * lists, removes the map, refreshes the view and has the fragment resize itself. The stored colour
 * list, the stored weight list and the adapter list must keep the same order for these indices to
 * line up.
 */
package rentarel.gymbuddy.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldedex.apps.lib.colorpicker.ColorPickerDialog;
import com.zaldedex.apps.lib.colorpicker.ColorPickerSwatch;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.dialogs.BarbellSettingsDialogFragment;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.utilities.BarbellUtilites;
import rentarel.gymbuddy.utilities.PreferencesUtils;

public class BarbellSettingsPlatesListAdapter extends ArrayAdapter<HashMap> {

    private BarbellSettingsDialogFragment fragment;
    /**
     * The same list handed to super, so removing a map here also removes it from what the adapter
     * shows.
     */
    private ArrayList<HashMap> list;
    /**
     * Chooses both the unit label and which pair of preference keys is read and written.
     */
    private UnitSystem unitSystem;

    public BarbellSettingsPlatesListAdapter(Context context, BarbellSettingsDialogFragment fragment, ArrayList<HashMap> list, UnitSystem unitSystem) {
        super(context, 0, list);

        this.list = list;
        this.unitSystem = unitSystem;
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Recycled rows already carry their ViewHolder as a tag, so views are looked up only when
        // a row is first inflated.
        if (convertView == null) {

            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_item_dialog_barbell_settings, null);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // The click handlers use the captured position parameter, not this field.
        holder.position = position;

        final HashMap map = list.get(position);

        // Imperial shows "lbs"; any other unit system shows "kg".
        final String unit = unitSystem == UnitSystem.Imperial ? "lbs" : "kg";

        holder.textView.setText(String.valueOf(map.get("weight")));
        holder.unit.setText(unit);

        // The "color" entry must hold an Integer, since the cast unboxes it.
        holder.view.getBackground().setColorFilter((int) map.get("color"), PorterDuff.Mode.SRC_ATOP);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Open the color picker dialog and assign the selected color
                int color = (int) map.get("color");

                Resources resources = getContext().getResources();
                // Offers twelve plate colours, with the row's current colour passed in as the
                // selection.
                ColorPickerDialog dialog = ColorPickerDialog.newInstance(getContext().getString(R.string.select_color),
                        new int[] {resources.getColor(R.color.plate_red),
                                resources.getColor(R.color.plate_purple),
                                resources.getColor(R.color.plate_blue),
                                resources.getColor(R.color.plate_teal),
                                resources.getColor(R.color.plate_green),
                                resources.getColor(R.color.plate_yellow),
                                resources.getColor(R.color.plate_pink),
                                resources.getColor(R.color.plate_indigo),
                                resources.getColor(R.color.plate_cyan),
                                resources.getColor(R.color.plate_lime),
                                resources.getColor(R.color.plate_deep_purple),
                                resources.getColor(R.color.plate_amber)},
                        color,
                        4,
                        2);

                dialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        holder.view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        // The row's map keeps the colour for the next draw and the next pick.
                        map.put("color", color);

                        // When no colour list is saved for this unit, only the map and swatch
                        // change and nothing is persisted.
                        String colors;
                        if (unitSystem == UnitSystem.Imperial) {
                            colors = PreferencesUtils.getPrivatePreferences().getString("barbell_plate_colors_lbs", "");
                        } else {
                            colors = PreferencesUtils.getPrivatePreferences().getString("barbell_plate_colors_kg", "");
                        }

                        if (!TextUtils.isEmpty(colors)) {
                            // For example, a stored list [red, green, blue], position 1 and a
                            // yellow pick are saved as [red, yellow, blue].
                            Type listType = new TypeToken<ArrayList<Integer>>(){}.getType();
                            ArrayList<Integer> list = new Gson().fromJson(colors, listType);
                            // position was captured when the row was drawn and must be within the
                            // stored list's size.
                            list.set(position, color);

                            if (unitSystem == UnitSystem.Imperial) {
                                PreferencesUtils.getPrivatePreferences().edit().putString("barbell_plate_colors_lbs", new Gson().toJson(list)).commit();
                            } else {
                                PreferencesUtils.getPrivatePreferences().edit().putString("barbell_plate_colors_kg", new Gson().toJson(list)).commit();
                            }
                        }
                    }
                });

                dialog.show(((android.app.Activity) getContext()).getFragmentManager(), "color_picker");

            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Remove it
                ArrayList<Integer> colors = BarbellUtilites.getColors(unitSystem);
                colors.remove(position);
                ArrayList<Double> weights = BarbellUtilites.getWeights(unitSystem);
                weights.remove(position);
                BarbellUtilites.saveColors(unitSystem, colors);
                BarbellUtilites.saveWeights(unitSystem, weights);

                //Remove it from the list
                list.remove(map);
                BarbellSettingsPlatesListAdapter.this.notifyDataSetChanged();

                // The row count has changed, so the dialog recomputes its layout height.
                fragment.setLayoutHeight();
            }
        });

        return convertView;
    }

    private class ViewHolder {

        TextView textView;
        View view;
        TextView unit;
        ImageButton delete;

        int position;

        public ViewHolder(View view) {

            textView = (TextView) view.findViewById(R.id.list_item_dialog_barbell_settings_weight);
            this.view = view.findViewById(R.id.list_item_dialog_barbell_settings_color);
            unit = (TextView) view.findViewById(R.id.list_item_dialog_barbell_settings_unit);
            delete = (ImageButton) view.findViewById(R.id.list_item_dialog_barbell_settings_delete_plate);
        }
    }
}
