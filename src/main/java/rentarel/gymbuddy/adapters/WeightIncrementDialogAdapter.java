/*
 * Lists weight increment choices in a dialog. The row equal to the current increment has its radio
 * button checked, and clicking a radio button reports that value to the listener. The delete
 * button removes the value, saves the remaining values to preferences, and refreshes the list.
 */
package rentarel.gymbuddy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.interfaces.WeightIncrementDialogListener;
import rentarel.gymbuddy.utilities.PreferencesUtils;

public class WeightIncrementDialogAdapter extends ArrayAdapter<Double> {

    private ArrayList<Double> incrementValues;
    private Context context;
    private WeightIncrementDialogListener listener;
    /**
     * Compared to each value with exact double equality, so only an identical value is checked.
     */
    private double current;

    public WeightIncrementDialogAdapter(Context context, int resource, ArrayList<Double> incrementValues, double current, WeightIncrementDialogListener listener) {
        super(context, resource, incrementValues);

        this.current = current;
        this.context = context;
        this.incrementValues = incrementValues;
        this.listener = listener;

    }


    public View getView(final int position, View view, ViewGroup parent) {

        // Every call inflates a fresh row and ignores the passed view, so no checked state or
        // listener carries over from another row.
        view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_item_weight_increment, null);

        ViewHolder holder = new ViewHolder(view);

        final Double increment = incrementValues.get(position);
        if (increment.doubleValue() == current)
            holder.radioButton.setChecked(true);

        // Strips a trailing ".0": 5.0 shows as "5", while 2.5 stays "2.5".
        String valueWithoutTrailingZero = String.valueOf(increment);
        if (valueWithoutTrailingZero.endsWith(".0"))
            valueWithoutTrailingZero = valueWithoutTrailingZero.substring(0, valueWithoutTrailingZero.indexOf("."));
        holder.incrementText.setText(valueWithoutTrailingZero);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // remove item and update
                incrementValues.remove(increment);
                // The remove above works by value, so only the first element equal to this
                // increment is deleted. The remaining list is then saved and the rows are rebuilt.
                PreferencesUtils.setWeightIncrementValues(incrementValues);
                notifyDataSetChanged();
            }
        });

        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the value; this adapter does not update current or uncheck the
                // other rows here.
                listener.onIncrementSelected(increment);

            }
        });

        return view;
    }

    public class ViewHolder {
        public TextView incrementText;
        public RadioButton radioButton;
        public ImageButton deleteButton;

        public ViewHolder(View base) {
            incrementText = (TextView) base.findViewById(R.id.weight_increment_text);
            radioButton = (RadioButton) base.findViewById(R.id.weight_increment_radio_button);
            deleteButton = (ImageButton) base.findViewById(R.id.list_item_weight_increment_delete);
        }
    } // ViewHolder
}
