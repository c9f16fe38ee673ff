/*
 * Lists numbered estimated weights, one row per map that holds a "number" label and a "value",
 * with the value followed by a kg or lbs suffix taken from the unit preference. The unit is read
 * once in the constructor, so a later preference change shows only in adapters built afterwards.
 */
package rentarel.gymbuddy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.utilities.PreferencesUtils;

public class EstimatedRepsAdapter extends ArrayAdapter<HashMap<String, String>> {

//==================================================================================================
// Member Variables
//==================================================================================================

    ArrayList items ;
    LayoutInflater inflater;
    String unit;

//==================================================================================================
// Constructor
//==================================================================================================

    public EstimatedRepsAdapter(Context context, int resource, ArrayList array) {
        // Resource 0 is harmless because getView inflates its own layout; the constructor's
        // resource argument is not used.
        super(context, 0, array);
        items = array;
        // The context must be an AppCompatActivity for this cast.
        inflater = ((AppCompatActivity) context).getLayoutInflater();

        if (PreferencesUtils.getUnitSystem().equals(UnitSystem.Imperial)) {
            unit = " lbs";
        }
        else {
            unit = " kg";
        }
    }

//==================================================================================================

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs once per
            // inflated row.
            view = inflater.inflate(R.layout.list_item_estimated_reps, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        // Example: {"number": "5", "value": "80"} under the imperial setting shows "5" and "80
        // lbs".
        HashMap<String, String> object = getItem(position);
        String numbering = object.get("number");
        String value = object.get("value");
        holder.number.setText(numbering);
        holder.value.setText(value + unit);

        return view;
    }

//==================================================================================================
// Inner Classes
//==================================================================================================

    private class ViewHolder {

        TextView number;
        TextView value;

        ViewHolder(View view) {
            number = (TextView) view.findViewById(R.id.list_item_estimated_reps_number);
            value = (TextView) view.findViewById(R.id.list_item_estimated_reps_value);
        }
    }
}
