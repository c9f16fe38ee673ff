/*
 * Fragment that edits a weight and a rep count for one set and exposes both through SetsInputView
 * as raw field text. onViewCreated binds the fields and wires four step buttons to onClick, so it
 * must run before any getter or setter. Reps step by one. The weight steps by the value passed to
 * setIncrement, after snapping an off-grid value to the nearest multiple of it.
 * setWeightHeaderText relabels the weight heading.
 */
package rentarel.gymbuddy.views.AddSets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.math.BigDecimal;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.interfaces.SetsInputView;

public class WeightAndRepsView extends Fragment implements View.OnClickListener, SetsInputView {

    TextView weightTextView, repsTextView;
    EditText weightInput, repsInput;
    /**
     * Weight step size; it is 0.0 until setIncrement is called, so that call should come before
     * any weight button is pressed.
     */
    private double increment;

    //Returns the layout with weight and reps fields
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weight_and_reps_view, container, false);
    }

    @Override
    public String getRepsInputText() {
        // Returned unparsed, so whatever text the field holds is passed through as it is.
        return repsInput.getText().toString();
    }

    @Override
    public void setRepsInput(String previousReps){
        repsInput.setText(previousReps);
    }

    @Override
    public void setWeightInput(String previousWeight) {
        weightInput.setText(previousWeight);

    }

    @Override
    public String getWeightInputText() {
        return weightInput.getText().toString();
    }

    @Override
    public void setWeightHeaderText(String text) {
        weightTextView.setText(text);

    }

    @Override
    public void setIncrement(double increment) {
        this.increment = increment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        weightTextView = view.findViewById(R.id.weight_textview);
        repsTextView = view.findViewById(R.id.reps_textview);
        weightInput = view.findViewById(R.id.weight_input);
        repsInput = view.findViewById(R.id.reps_input);
        view.findViewById(R.id.button_up_reps).setOnClickListener(this);
        view.findViewById(R.id.button_down_reps).setOnClickListener(this);
        view.findViewById(R.id.button_up_weight).setOnClickListener(this);
        view.findViewById(R.id.button_down_weight).setOnClickListener(this);
        view.findViewById(R.id.button_up_weight).setElevation(25);
        view.findViewById(R.id.button_down_weight).setElevation(25);
        view.findViewById(R.id.button_up_reps).setElevation(25);
        view.findViewById(R.id.button_down_reps).setElevation(25);
    }

    @Override
    public void onClick(View view) {
        // Each up/down pair shares one body, and the break after each body keeps the reps branch
        // from running into the weight branch.
        switch (view.getId()){
            case R.id.button_up_reps:
            case R.id.button_down_reps:
                // An empty field becomes "0" without stepping; otherwise "4" goes to "5" on up and
                // to "3" on down.
                if(TextUtils.isEmpty(repsInput.getText().toString())){
                    repsInput.setText("0");
                }else {

                    int currentRepCount = Integer.parseInt(repsInput.getText().toString());

                    if (view.getId() == R.id.button_up_reps) {
                        repsInput.setText(String.valueOf(currentRepCount + 1));//adds 1 rep when the user clicked the up button
                    } else {
                        repsInput.setText(String.valueOf(currentRepCount - 1));//deducts 1 rep when the user clicked the down button
                    }
                }
                break;
            case R.id.button_down_weight:
            case R.id.button_up_weight:
                String currentWeightInput = weightInput.getText().toString();
                // An empty weight is seeded with "0.0" and no step is taken on that click.
                if(TextUtils.isEmpty(currentWeightInput)){
                    weightInput.setText("0.0");
                }else {
                    //If input comes out with comma for decimal point, instead of dot we replace it
                    currentWeightInput = currentWeightInput.replace(",", ".");

                    double currentWeightDouble = Double.parseDouble(currentWeightInput);

                    //if the weight is not a multiple of the increment, we round it to the nearest increment
                    if(currentWeightDouble % increment != 0){

                        currentWeightDouble = Math.round(currentWeightDouble / increment) * increment;
                    }

                    // BigDecimal.valueOf keeps the short decimal form and its scale, so 10.0 plus
                    // 2.5 shows "12.5" and 10.0 minus 10.0 shows "0.0".
                    BigDecimal currentWeightBigDecimal = BigDecimal.valueOf(currentWeightDouble);

                    // if view is up button, we add the increment to the set
                    if (view.getId() == R.id.button_up_weight) {
                        currentWeightBigDecimal = currentWeightBigDecimal.add(BigDecimal.valueOf(increment));
                    }
                    else{ //else subtract the increment from the set
                        currentWeightBigDecimal = currentWeightBigDecimal.subtract(BigDecimal.valueOf(increment));
                    }
                    weightInput.setText(currentWeightBigDecimal.toString());
                }
                break;
        }
    }
}
