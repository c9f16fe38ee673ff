package rentarel.gymbuddy.views.AddSets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.interfaces.SetsInputView;

/**
 * Set input with only a reps count. Weight setters do nothing, and the weight getter always
 * returns "0.0".
 */
public class RepsView extends Fragment  implements View.OnClickListener, SetsInputView {

    EditText repsInput;

    //Returns the layout with the reps field
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reps_view, container, false);
    }

    @Override
    public String getRepsInputText() {
        return repsInput.getText().toString();
    }

    @Override
    public void setRepsInput(String previousReps){
        repsInput.setText(previousReps);
    }

    @Override
    public void setWeightInput(String previousWeight) {
        //Classes that implement SetsInputView, but have no weight inputs just leave this empty
    }


    @Override
    public String getWeightInputText() {
        // Always "0.0", since this view has no weight field.
        return "0.0";
    }

    @Override
    public void setWeightHeaderText(String text) {
        //Classes that implement SetsInputView, but have no weight inputs just leave this empty

    }


    @Override
    public  void setIncrement(double increment) {
        //Classes that implement SetsInputView, but have no weight inputs just leave this empty
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Input and buttons are bound here, so the getters and setters only work after the view is
        // created.
        repsInput = view.findViewById(R.id.reps_input);
        view.findViewById(R.id.button_up_reps).setOnClickListener(this);
        view.findViewById(R.id.button_down_reps).setOnClickListener(this);
        view.findViewById(R.id.button_up_reps).setElevation(25);
        view.findViewById(R.id.button_down_reps).setElevation(25);
    }

    @Override
    public void onClick(View view) {
        // An empty field becomes "0" on either button, without a step being applied.
        if(TextUtils.isEmpty(repsInput.getText().toString())){
            repsInput.setText("0");
        }else {

            // Text that is not an integer makes parseInt throw NumberFormatException.
            int currentRepCount = Integer.parseInt(repsInput.getText().toString());

            // Any click that is not the up button counts as a step down.
            if (view.getId() == R.id.button_up_reps) {
                repsInput.setText(String.valueOf(currentRepCount + 1)); //adds 1 rep when the user clicked the up button
            } else {
                repsInput.setText(String.valueOf(currentRepCount - 1));//deducts 1 rep when the user clicked the down button
            }
        }
    }
}
