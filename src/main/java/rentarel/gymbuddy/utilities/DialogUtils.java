/*
 * Picks the dialog and date-picker style resources based on ThemeUtils.isDarkMode(), with a dark
 * and a light variant of each.
 */
package rentarel.gymbuddy.utilities;

import rentarel.gymbuddy.R;

public class DialogUtils {

	public static int getDialogStyle () {
		
		if (ThemeUtils.isDarkMode())
			return R.style.AlertDialogRippleDark;
		else
			return R.style.AlertDialogRippleLight;
	}

	public static int getDatePickerDialogStyle () {

		if (ThemeUtils.isDarkMode())
			return R.style.AlertDialogStyleDark;
		else
			return R.style.AlertDialogStyle;
	}

}
