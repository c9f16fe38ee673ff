package rentarel.gymbuddy.fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

import rentarel.gymbuddy.interfaces.SublimeDatePickerListener;

/**
 * Date-only picker that reports one chosen date to a SublimeDatePickerListener as a "yyyy/MM/dd"
 * string.
 */
public class CustomSublimePickerFragment extends SublimePickerFragment {
	
	/**
	 * Needed so the framework can recreate the fragment. An instance built this way has no
	 * callback and no options set.
	 */
	public CustomSublimePickerFragment() {
		/* empty constructor */
	}
	
	public CustomSublimePickerFragment(final SublimeDatePickerListener listener) {

		/* set the callback for button clicks */
		this.setCallback(new SublimePickerFragment.Callback() {
		    @Override
		    public void onCancelled() {	/* do nothing for now */ }

			@Override
		    public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
		                                        int hourOfDay, int minute,
		                                        SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
		                                        String recurrenceRule) {
		        // Range picking is disabled, so only the first date matters.
		        Calendar cal = selectedDate.getFirstDate();
		        int day = cal.get(Calendar.DAY_OF_MONTH);
		        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
		        int month = cal.get(Calendar.MONTH) + 1;
		        int year = cal.get(Calendar.YEAR);
		        
		        // padd day/month with 0 if needed
		        String d = String.valueOf(day);
				if (d.length()==1)
					d = "0"+d;
		        String m = String.valueOf(month);
				if (m.length()==1)
					m = "0"+m;
		        
				// use the listener to set the date
		        listener.onDateSelected(year+"/"+m+"/"+d);
		    }
		});
			

		/* set up the SublimeDatePickerOptions 
		 * Have to use this even though we're not using recurrences because we don't want the user to
		 * be able to select a date range.
		 * */
		SublimeOptions options = new SublimeOptions();

        // Set the pickers to display
        options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);

        // Enable/disable the date range selection feature
        // Only relevant if date picker is included
        options.setCanPickDateRange(false); 

        // Combine these flags to have them enabled together
        options.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER);


		// Pass the options to the picker as arguments
		Bundle bundle = new Bundle();
		bundle.putParcelable("SUBLIME_OPTIONS", options);
		// A theme of 0 keeps the default theme for STYLE_NORMAL.
		setStyle(DialogFragment.STYLE_NORMAL, 0);
		this.setArguments(bundle);
	}
	
	

	


}
