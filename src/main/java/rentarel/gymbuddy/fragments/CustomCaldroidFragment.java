/*
 * Extends the Caldroid calendar fragment to pick arrow drawables that match the theme, and to
 * restore the child fragment manager after the library's own detach step.
 */
package rentarel.gymbuddy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.roomorama.caldroid.CaldroidFragment;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.utilities.ThemeUtils;

public class CustomCaldroidFragment extends CaldroidFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Dark mode gets the light-blue arrow drawables; every other theme gets the plain blue
		// ones.
		if (ThemeUtils.isDarkMode()){
			view.findViewById(R.id.calendar_left_arrow).setBackground(getResources().getDrawable(R.drawable.cal_left_arrow_light_blue));
			view.findViewById(R.id.calendar_right_arrow).setBackground(getResources().getDrawable(R.drawable.cal_right_arrow_light_blue));
		} else {
			view.findViewById(R.id.calendar_left_arrow).setBackground(getResources().getDrawable(R.drawable.cal_left_arrow_blue));
			view.findViewById(R.id.calendar_right_arrow).setBackground(getResources().getDrawable(R.drawable.cal_right_arrow_blue));
		}
			
		
		return view;
	}

	@Override
	public void onDetach() {
		// Caldroid's onDetach clears Fragment.mChildFragmentManager by reflection (a fix for the old
		// support library); androidx still uses it after onDetach, so it is put back here.
		FragmentManager childFragmentManager = getChildFragmentManager();
		// The manager is captured before the super call because that call clears the field.
		super.onDetach();
		try {
			// The field is looked up on Fragment.class, not getClass(), because it is declared
			// privately on the androidx base class.
			Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
			field.setAccessible(true);
			field.set(this, childFragmentManager);
		} catch (ReflectiveOperationException e) {
			// If the field cannot be found or set, detaching crashes with an unchecked exception
			// instead of leaving the manager cleared.
			throw new RuntimeException(e);
		}
	}

}
