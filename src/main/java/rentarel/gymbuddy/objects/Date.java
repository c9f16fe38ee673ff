/*
 * Converts the app's saved date strings, laid out as yyyy/MM/dd like those getDate builds, into
 * display text, numeric fields and minute counts, and turns minute counts back into short labels.
 * Parsing cuts the string at its first and last slash rather than using a date parser, so it
 * assumes the layout isValidSavedDate checks. savedToMinutes and minutesToGraphDisplay make a
 * round trip through minutes since the epoch in the device's time zone.
 */
package rentarel.gymbuddy.objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import rentarel.gymbuddy.utilities.PreferencesUtils;

public class Date {

    /**
     * Calendar months run 0 to 11, hence the +1; single-digit parts get a leading zero so the
     * result matches the saved layout, e.g. "2019/03/07".
     */
    public static String getDate() {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        String dayString = String.valueOf(day);
        if (dayString.length() == 1) dayString = "0" + dayString;

        String monthString = String.valueOf(month);
        if (monthString.length() == 1) monthString = "0" + monthString;

        return year + "/" + monthString + "/" + dayString;

    }

    /**
     * Cuts the saved string at its first and last slash: for "2019/03/07", day is "07", month
     * "03", year "19" (characters 2 up to the first slash) and fyear "2019".
     */
    public static String savedToDisplay(String orig) {
        String dateFormat = PreferencesUtils.getDateFormat();
        String day = orig.substring(orig.lastIndexOf('/') + 1);
        String month = orig.substring(orig.indexOf('/') + 1, orig.lastIndexOf('/'));
        String year = orig.substring(2, orig.indexOf('/'));
        String fyear = orig.substring(0, orig.indexOf('/'));
        String weekDayName = "";
        String monthName = "";



        // The pieces are parsed again only to get the short weekday (EE) and month (MMM) names in
        // the default locale; on a ParseException the trace is printed and both names stay empty.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd");
        java.util.Date date = null;
        try {
            date = inputFormat.parse(fyear + "/" + month + "/" + day);


            SimpleDateFormat outputFormat = new SimpleDateFormat("EE");
            weekDayName = outputFormat.format(date);

            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
            monthName = monthFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (month.startsWith("0"))
            month = month.substring(1);
        if (day.startsWith("0"))
            day = day.substring(1);

        // The date format preference is matched exactly against these labels, and any other value
        // falls back to month/day/two-digit year; with "Jan 1 2019" and an English locale,
        // "2019/03/07" becomes "Mar 7 2019".
        switch (dateFormat) {
            case "MDY":
                return month + "/" + day + "/" + year;
            case "DMY":
                return day + "/" + month + "/" + year;
            case "YMD":
                return year + "/" + month + "/" + day;
            case "Jan 1 '19":
                return String.format("%s %s '%s", monthName, day, year);
            case "Jan 1 2019":
                return String.format("%s %s %s", monthName, day, fyear);
            case "Sun, Jan 1 '19":
                return String.format("%s, %s %s '%s", weekDayName, monthName, day, year);
            case "Sun, Jan 1 2019":
                return String.format("%s, %s %s %s", weekDayName, monthName, day, fyear);
            default:
                return month + "/" + day + "/" + year;
        }
    }

    public static int getYear(String orig) {
        return Integer.parseInt(orig.substring(0, orig.indexOf('/')));
    }

    public static int getMonth(String orig) {
        String month = orig.substring(orig.indexOf('/') + 1, orig.lastIndexOf('/'));
        if (month.startsWith("0"))
            month = month.substring(1);
        return Integer.parseInt(month);
    }

    public static int getDayOfMonth(String orig) {
        String day = orig.substring(orig.lastIndexOf('/') + 1);
        if (day.startsWith("0"))
            day = day.substring(1);
        return Integer.parseInt(day);
    }

    /**
     * Gives local midnight of the saved day as whole minutes since the epoch; the month goes back
     * to Calendar's 0-based form, and set keeps the current seconds and milliseconds, which the
     * integer division by 60000 then drops.
     */
    public static long savedToMinutes(String orig) {
        Calendar c = Calendar.getInstance();
        c.set(Date.getYear(orig), Date.getMonth(orig) - 1, Date.getDayOfMonth(orig),0,0);
        return c.getTimeInMillis() / (60 * 1000);
    }

    /**
     * Input is minutes since the epoch as a string, as produced by savedToMinutes. Output is "M/dd"
     * with the year dropped; for example, March 7 gives "3/07".
     */
    public static String minutesToGraphDisplay(String orig) {
        long date = Long.valueOf(orig);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date * (60 * 1000));
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        String dayString = String.valueOf(day);
        if (dayString.length() == 1) dayString = "0" + dayString;

        String monthString = String.valueOf(month);
        if (monthString.length() == 1) monthString = "0" + monthString;

        orig = year + "/" + monthString + "/" + dayString;
        // Index 5 is the month's tens digit when the year has four digits, so a zero there is
        // dropped: "2019/03/07" gives "3/07" and "2019/11/07" gives "11/07".
        if (orig.charAt(5) == '0')
            return orig.substring(6);
        else
            return orig.substring(5);
    }

    /**
     * Checks layout only: ten characters, slashes at indexes 4 and 7, and digits everywhere else;
     * whether the numbers form a real calendar date is not checked.
     */
    public static boolean isValidSavedDate(String date) {
        if (date.length() != 10)
            return false;

        for (int i = 0; i < date.length(); i++) {
            if (i == 4 || i == 7) {
                if (date.charAt(i) != '/') return false;
            } else {
                if (!Character.isDigit(date.charAt(i))) return false;
            }
        }

        return true;
    }
}
