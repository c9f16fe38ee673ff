/*
 * Fragment that edits a duration as hours, minutes and seconds and reports it through the reps
 * methods of SetsInputView as one seconds count. It has no weight input and no step buttons: the
 * weight getter returns a fixed "0.0", and the weight, header and increment setters do nothing.
 * The three fields are bound in onViewCreated, which must run before either reps method is used.
 */
package rentarel.gymbuddy.views.AddSets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.interfaces.SetsInputView;
import rentarel.gymbuddy.utilities.GeneralUtils;

public class TimeView extends Fragment implements SetsInputView {

    private EditText hoursField, minutesField, secondsField;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.time_view, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
            hoursField = view.findViewById(R.id.hours_input);
            minutesField = view.findViewById(R.id.minutes_input);
            secondsField = view.findViewById(R.id.seconds_input);
    }

    @Override
    public void setRepsInput(String reps) {
        // Treats reps as total seconds, so "61" becomes 0 hours, 1 minute and 1 second. Text that
        // is not a whole number makes Integer.valueOf throw NumberFormatException.
        int hoursInt = (Integer.valueOf(reps)/3600);
        int minutesInt = ( (Integer.valueOf(reps)%3600 ) / 60);
        int secondsInt = ( (Integer.valueOf(reps)%3600 ) % 60);
        hoursField.setText(String.valueOf(hoursInt));
        minutesField.setText(String.valueOf(minutesInt));
        secondsField.setText(String.valueOf(secondsInt));
    }

    @Override
    public String getRepsInputText() {
        // Empty fields and fields holding exactly one space count as 0, so an all-empty form
        // yields timeToSeconds(0, 0, 0). Any other text is parsed as it stands and must be a whole
        // number.
        String hoursFieldString = hoursField.getText().toString();
        int hours = 0;
        if(hoursFieldString != null && !hoursFieldString.equals("") && !hoursFieldString.equals(" "))
            hours = Integer.parseInt(hoursFieldString);

        String minutesFieldString = minutesField.getText().toString();
        int minutes = 0;
        if(minutesFieldString != null && !minutesFieldString.equals("") && !minutesFieldString.equals(" "))
            minutes = Integer.parseInt(minutesFieldString);

        String secondsFieldString = secondsField.getText().toString();
        int seconds = 0;
        if(secondsFieldString != null && !secondsFieldString.equals("") && !secondsFieldString.equals(" "))
            seconds = Integer.parseInt(secondsFieldString);

        int totalSeconds = GeneralUtils.timeToSeconds(hours, minutes, seconds);
        return Integer.toString(totalSeconds);
    }

    @Override
    public String getWeightInputText() {
        // The same fixed text as the other weightless view, since there is no field to read.
        return "0.0";
    }

    @Override
    public void setWeightInput(String weight){
        // Ignored because this layout has no weight field to show it in.
        return;
    }

    @Override
    public void setWeightHeaderText(String text) {
        //Classes that implement SetsInputView, but have no weight inputs just leave this empty

    }

    @Override
    public void setIncrement(double increment) {
        //Classes that implement SetsInputView, but have no weight inputs just leave this empty

    }
}
