/*
 * Manages the saved user list, a JSON array under USERS_ARRAY in the private preferences, and the
 * allowed-user cap. addUser reads the list, appends the name, writes the list back and makes the
 * new name current.
 */
package rentarel.gymbuddy.utilities;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

public class UsersUtils {
    public static int getCurrentNumberUsers() {
        return getUsersArray().size();
    }

    public static int getNumberAllowedUsers() {
        int allowedUsers = PreferencesUtils.getPrivatePreferences().getInt(PreferencesUtils.ALLOWED_USERS, 2);
        // A stored cap below 2, such as 0, is raised to 2 and saved, so this method never returns
        // less than 2.
        if (allowedUsers < 2) {
            PreferencesUtils.getPrivatePreferences().edit().putInt(PreferencesUtils.ALLOWED_USERS, 2).commit();
            return 2;
        } else {
            return allowedUsers;
        }
    }

    public static boolean addUser(String newUser) {
        ArrayList<String> list = getUsersArray();
        SharedPreferences prefs = PreferencesUtils.getPrivatePreferences();
        // Rejects a name already present exactly or with one trailing space; the first user added
        // clears the "first_time" flag.
        if (!list.contains(newUser) && !list.contains(newUser + " ")) {
            if (list.size() <= 0) {
                PreferencesUtils.getPrivatePreferences().edit().putBoolean("first_time", false).commit();
            }
            // The list read above was sorted, so the saved array is sorted with the new name last
            // until the next read sorts it again.
            list.add(newUser);
            Gson gson = new Gson();
            String arrayAsString = gson.toJson(list);
            prefs.edit().putString(PreferencesUtils.USERS_ARRAY, arrayAsString).commit();
            // setCurrentUser trims, so the current user can differ from the stored list entry by
            // surrounding spaces.
            PreferencesUtils.setCurrentUser(newUser);
            return true;
        } else {
            return false;
        }
    }

      public static ArrayList<String> getUsersArray() {
        String savedString = PreferencesUtils.getPrivatePreferences().getString(PreferencesUtils.USERS_ARRAY, "");
        // Gives an empty list, not null, when nothing is saved, so getCurrentNumberUsers returns
        // 0.
        if (savedString.equals("")) {
            return new ArrayList<>();
        } else {
            Gson gson = new Gson();
            ArrayList<String> array = gson.fromJson(savedString, ArrayList.class);

            Collections.sort(array);

            return array;
        }

    }

    public static void setUsersArray(ArrayList<String> list) {
        Gson gson = new Gson();
        PreferencesUtils.getPrivatePreferences().edit().putString(PreferencesUtils.USERS_ARRAY, gson.toJson(list)).commit();
    }
}
