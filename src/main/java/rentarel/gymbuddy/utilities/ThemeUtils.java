/*
 * Picks theme and color resource ids from the night-mode setting, reading it again on every call
 * so a changed setting applies at the next lookup.
 */
package rentarel.gymbuddy.utilities;

import rentarel.gymbuddy.R;

public class ThemeUtils {

    public static boolean isDarkMode() {
        return PreferencesUtils.getIsNightMode();
    }

    public static int getTheme() {
        if (isDarkMode()) {
            return R.style.DrawerActivityThemeDark;
        } else {
            return R.style.DrawerActivityThemeLight;
        }
    }

    public static int getBlueColor() {
        if (isDarkMode()) {
            return R.color.light_blue;
        } else {
            return R.color.blue;
        }
    }

    public static int getWindowColor() {
        if (isDarkMode()) {
            return R.color.dark_mode_dark_grey;
        } else {
            return R.color.light_grey;
        }
    }
}
