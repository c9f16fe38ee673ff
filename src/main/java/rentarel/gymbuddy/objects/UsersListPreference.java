/*
 * Builds a list preference whose choices are the user names from UsersUtils, filled in each time
 * the preference is attached.
 */
package rentarel.gymbuddy.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import androidx.preference.ListPreference;

import java.util.ArrayList;

import rentarel.gymbuddy.utilities.UsersUtils;

public class UsersListPreference extends ListPreference {
    public UsersListPreference(Context context) {
        super(context);
    }

    public UsersListPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Entries and values are the same array, so the stored value is the chosen user name
        // itself.
        setEntries(entries());
        setEntryValues(entryValues());
        setDefaultValue(defaultValue());
    }

    private ListAdapter adapter() {
        return new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_singlechoice);
    }

    private CharSequence[] entries() {
        ArrayList<String> list = UsersUtils.getUsersArray();
        return list.toArray(new CharSequence[list.size()]);
    }

    private CharSequence[] entryValues() {
        return entries();
    }

    /**
     * Returns "" while the "first_time" flag in the "preferences" file is missing or true;
     * afterwards it picks the first user, or "" when there are none.
     */
    private String defaultValue() {
        SharedPreferences prefs = getContext().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        if (prefs.getBoolean("first_time", true)) {
            return "";
        }

        ArrayList<String> usersList = UsersUtils.getUsersArray();
        if (usersList != null && usersList.size() > 0)
            return usersList.get(0);
        return "";
    }
}
