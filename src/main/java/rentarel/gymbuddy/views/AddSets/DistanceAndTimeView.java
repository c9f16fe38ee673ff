/*
 * Fragment that edits a distance plus a duration for one set and hands both over through
 * SetsInputView. The distance travels through the weight methods and the duration, as one seconds
 * count, through the reps methods. The fields are bound in onViewCreated, so every getter and
 * setter needs that to have run first. The left and right buttons step the distance down or up by
 * the value given to setIncrement, using BigDecimal so repeated steps keep short decimal text.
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
import rentarel.gymbuddy.utilities.GeneralUtils;

public class DistanceAndTimeView extends Fragment implements View.OnClickListener, SetsInputView {

    /**
     * These stay null until onViewCreated binds them from the layout; nothing here rebinds them
     * afterwards.
     */
    private EditText distanceField, hoursField, minutesField, secondsField;
    private TextView distanceUnit;
    /**
     * Step size for both distance buttons; it is 0.0 until setIncrement is called, and with 0.0 a
     * click leaves the shown distance as it was.
     */
    private double  increment;

    //Returns the layout with the distance and time fields
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.distance_and_time_view, container, false);
    }

    @Override
    public void setIncrement(double increment) {
        this.increment = increment;
    }

    @Override
    public String getWeightInputText() {
        // Raw field text is returned, so a comma decimal typed by the user comes back unchanged;
        // only onClick swaps commas for dots.
        return distanceField.getText().toString();
    }

    @Override
    public void setWeightHeaderText(String text) {
        distanceUnit.setText(text);
    }


    @Override
    public String getRepsInputText() {
        // A field counts as blank only when it is empty or exactly one space, and then counts as
        // zero; any other text goes straight to Integer.parseInt. The three parts are combined by
        // GeneralUtils.timeToSeconds and returned as text for the reps slot.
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
        return String.valueOf(totalSeconds);
    }


    @Override
    public void setWeightInput(String weight){
        distanceField.setText(weight);
    }

    @Override
    public void setRepsInput(String reps) {
        // Reads reps as total seconds: "3725" gives 3725/3600 = 1 hour, 3725%3600 = 125, then
        // 125/60 = 2 minutes and 125%60 = 5 seconds. Hours have no cap, so "90000" shows 25 hours.
        int hoursInt = Integer.valueOf(reps)/3600;
        int minutesInt = ( Integer.valueOf(reps)%3600 ) / 60;
        int secondsInt = ( Integer.valueOf(reps)%3600 ) % 60;
        hoursField.setText(String.valueOf(hoursInt));
        minutesField.setText(String.valueOf(minutesInt));
        secondsField.setText(String.valueOf(secondsInt));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        distanceField = view.findViewById(R.id.distance_input);
        distanceUnit =  view.findViewById(R.id.distance_unit);
        hoursField = view.findViewById(R.id.hours_input);
        minutesField = view.findViewById(R.id.minutes_input);
        secondsField = view.findViewById(R.id.seconds_input);

        // Both buttons share this fragment as their listener, and onClick tells them apart by id.
        view.findViewById(R.id.button_left_distance).setOnClickListener(this);
        view.findViewById(R.id.button_right_distance).setOnClickListener(this);
        view.findViewById(R.id.button_left_distance).setElevation(25);
        view.findViewById(R.id.button_right_distance).setElevation(25);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.button_left_distance:
            case R.id.button_right_distance:

                String currentDistanceInput = distanceField.getText().toString();

                // An empty field is only seeded with "0.0"; the increment is not applied on that
                // click.
                if(TextUtils.isEmpty(currentDistanceInput)){
                    distanceField.setText("0.0");
                }else {

                    //If input comes out with comma for decimal point, instead of dot we replace it
                    currentDistanceInput = currentDistanceInput.replace(",", ".");

                    // BigDecimal.valueOf goes through the double's shortest decimal text, so "2,5"
                    // becomes 2.5, and with an increment of 0.5 a right press shows "3.0" and a
                    // left press "2.0".
                    BigDecimal distanceBigDecimal = BigDecimal.valueOf(Double.parseDouble(currentDistanceInput));

                    // if view is right button, we add the increment to the set
                    if (view.getId() == R.id.button_right_distance) {
                        distanceBigDecimal = distanceBigDecimal.add(BigDecimal.valueOf(increment));
                    }
                    else{ //else subtract the increment from the set
                        distanceBigDecimal = distanceBigDecimal.subtract(BigDecimal.valueOf(increment));
                    }
                    distanceField.setText(distanceBigDecimal.toString());
                }
        }
    }



}
