/*
 * Stateless helpers for unit conversion, screen density, connectivity and time strings. Weight,
 * length and distance conversions multiply by a fixed factor and round half-up through BigDecimal.
 * The density and network helpers query system services from the application context on each call.
 */
package rentarel.gymbuddy.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

import rentarel.gymbuddy.application.GymBuddyApplication;

public class GeneralUtils {

    // Converts lbs to kg and round to 2 decimal points.
    public static double lbsToKg(Double lbs) {
        // Example: 10 lbs times 0.4536 gives 4.536, which rounds to 4.54.
        double num = lbs * 0.4536;
        // new BigDecimal(double) keeps the exact binary value of num, so a product stored just
        // below a .xx5 midpoint rounds down.
        BigDecimal bd = new BigDecimal(num).setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    // Converts kg to lbs and round to 2 decimal points
    public static double kgToLbs(Double kg) {
        // Example: 100 kg times 2.2046 gives 220.46.
        double num = kg * 2.2046;
        BigDecimal bd = new BigDecimal(num).setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    // converts cm to in and round to two decimal points
    public static double cmToIn(double cm) {
        // Example: 10 cm times 0.393701 gives 3.93701, which rounds to 3.94.
        BigDecimal bd = new BigDecimal(cm * 0.393701).setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    // DIPs to pixels
    public static int dipsToPixels(float dips) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) GymBuddyApplication
                .getAppContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        // densityDpi over 160 is the scale factor; at 480 dpi it is 3.0, so 16 dips become 48
        // pixels.
        return Math.round(dips * (dm.densityDpi / 160.0f));
    }

    // Pixels to DIPs
    public static int pixelsToDips(int pix) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) GymBuddyApplication
                .getAppContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        // Inverse of dipsToPixels: at 480 dpi, 48 pixels become 16 dips, rounded to the nearest
        // whole number.
        return Math.round(pix * (160.0f / dm.densityDpi));
    }

    /**
     * Checks if data is available
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) GymBuddyApplication
                .getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Converts seconds to readable string
     */
    public static String secondsToTime(int input) {
        String hours, mins, secs, time;

        // Example: 3725 seconds gives 1 hour, leaving 125, then 2 minutes, leaving 5, giving
        // "01:02:05". Values of 10 or more are not padded, so 100 hours prints as "100".
        int tempVal = input / 3600;
        hours = tempVal > 9 ? String.valueOf(tempVal) : "0" + tempVal;
        input = input - (tempVal * 3600);
        tempVal = input / 60;
        mins = tempVal > 9 ? String.valueOf(tempVal) : "0" + tempVal;
        input = input - (tempVal * 60);

        secs = input > 9 ? String.valueOf(input) : "0" + input;
        time = hours + ":" + mins + ":" + secs;
        return time;
    }

    /**
     * Converts time input to seconds
     */
    public static int timeToSeconds(int hours, int mins, int secs) {
        // Inverse of secondsToTime: (1, 2, 5) gives 5 + 120 + 3600 = 3725.
        return secs + (60 * mins) + (3600 * hours);
    }

    /**
     * converts miles to kilometres
     */
    public static double milesToKm(double miles) {
        // Example: 5 miles times 1.60934 gives 8.0467, which rounds to 8.05.
        double num = miles * 1.60934;
        BigDecimal bd = new BigDecimal(num).setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * converts kilometres to miles
     */
    public static double kmToMiles(double km) {
        double num = km * 0.621371;
        BigDecimal bd = new BigDecimal(num).setScale(50, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
}
