/*
 * Shows a calendar of the current user's logged training days next to a color legend of their
 * workouts. onCreateView inflates the layout, reports a screen view and wires the past-dates link.
 * Each onResume gives the legend fresh lists and uses the shared Handler to schedule a LoadDates
 * task. LoadDates reads every saved date from the sets database in the background, builds a
 * Caldroid calendar with colored day backgrounds and fills the legend lists. Its onPostExecute
 * then installs the legend adapter, puts the calendar into its container and opens a history
 * dialog when a date is tapped. onPause clears any pending posts.
 */
package rentarel.gymbuddy.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.HistoryWorkoutsLegendAdapter;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;

public class HistoryPage extends Fragment {
    /**
     * Root view from onCreateView, handed to LoadDates for its context and resources and for
     * checking the calendar container.
     */
    private View v;

    private ListView listView;
    private CaldroidFragment caldroidFragment;

    /**
     * Palette for workout days, taken in order with wrap-around. There are 17 entries, so after
     * index 16 the next workout row takes index 0 again.
     */
    private int [] availableColors = {android.R.color.holo_red_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark, android.R.color.holo_purple,
            android.R.color.holo_red_light, android.R.color.holo_orange_light, R.color.plate_amber, R.color.plate_deep_purple,
            R.color.plate_green,R.color.plate_lime,R.color.plate_teal,R.color.plate_indigo, R.color.plate_lime, R.color.plate_yellow,
            R.color.caldroid_light_red, R.color.plate_pink, android.R.color.holo_blue_bright};

    /**
     * Parallel lists: workouts.get(i) is a legend label whose color resource id is colors.get(i).
     * LoadDates fills them and the legend adapter reads them.
     */
    private ArrayList<String> workouts;
    private ArrayList<Integer> colors;

    /**
     * Shared by the delayed posts from onResume and the removal in onPause.
     */
    private final Handler handler = new Handler();

    public HistoryPage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_history_tab, container, false);

        Tracker t = ((GymBuddyApplication) getActivity().getApplication()).getDefaultTracker();
        t.setScreenName("HistoryPage");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // listen to past dates button
        View link = v.findViewById(R.id.enter_past_dates);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent();
                intent.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy" + getString(R.string.activity_past_dates));
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // load dates asynchronously
        workouts = new ArrayList<>();
        colors = new ArrayList<>();

        // Loading starts 500 ms after resume and then retries every 100 ms until the fragment is
        // visible, so LoadDates only runs once the view is on screen. onPause drops the retries.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisible()) {
                    new LoadDates(workouts, colors, v).execute();
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null token removes every pending callback on this handler, including the retry loop
        // started in onResume.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens the calendar on the current month. Calendar months start at 0, so March (2) is passed
     * as 3. Swiping is enabled, the grid always has six weeks, and the theme follows dark mode.
     */
    public Bundle getCaldroidArguments() {
        Bundle caldroidArguments = new Bundle();
        Calendar cal = Calendar.getInstance();

        caldroidArguments.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        caldroidArguments.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        caldroidArguments.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        caldroidArguments.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
        if (ThemeUtils.isDarkMode()) {
            caldroidArguments.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);
        } else {
            caldroidArguments.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefault);
        }

        String firstDay = PreferencesUtils.getWeekStartDay();
        // The week start preference is stored as text holding a day number. parseInt throws
        // NumberFormatException if it is not numeric.
        caldroidArguments.putInt(CaldroidFragment.START_DAY_OF_WEEK, Integer.parseInt(firstDay));

        return caldroidArguments;
    }

    /**
     * The digits 20 in the pattern are literal text followed by a two-digit year, so a string like
     * "2024/03/15" parses. On a ParseException the result is null.
     */
    public Date convertToDate(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("20yy/MM/dd");
        Date convertedDate = new Date();
        try {
            convertedDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            convertedDate = null;
        }

        return convertedDate;
    }


    // Async task

    private class LoadDates extends AsyncTask<Void, Void, Void> {
        /**
         * These are the fragment's own lists, so whatever the task adds is also what the fragment
         * fields hold. dates records the days that have been given a workout color.
         */
        ArrayList<String> workouts;
        ArrayList<Integer> colors;
        ArrayList<Date> dates;

        View v;

        LoadDates (ArrayList workoutsList, ArrayList workoutColorsList, View v) {
            this.v = v;
            workouts = workoutsList;
            colors = workoutColorsList;

            dates = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A new calendar fragment is built on every run and stored in the outer field, which
            // onPostExecute and the date listener then use.
            caldroidFragment = new CustomCaldroidFragment();
            caldroidFragment.setArguments(getCaldroidArguments());

            // set dates
            Cursor c = SetsDBUtils.getAllDatesForUserCursor(PreferencesUtils.getCurrentUser());
            // currentColor indexes availableColors. todayMissing stays true unless a row for today
            // carries a workout.
            int currentColor = 0;
            boolean todayMissing = true;

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String date = c.getString(c.getColumnIndexOrThrow("date"));
                    Date d = convertToDate(date);
                    // Dates are compared as strings in the same format. Any day other than today
                    // adds a single "Sets saved" legend entry in the light blue used below for
                    // days without a workout.
                    if (!date.equals(rentarel.gymbuddy.objects.Date.getDate())) { // if not today
                        if (!workouts.contains("Sets saved")) {
                            workouts.add("Sets saved");
                            colors.add(R.color.light_blue);
                        }
                    }

                    String workout = c.getString(c.getColumnIndexOrThrow("workout"));

                    // A workout name must be at least two characters long to count.
                    if (workout != null && workout != "" && workout.length() > 1) { // date has workout
                        // if no more available colors, loop from the beginning
                        if (currentColor == availableColors.length) {
                            currentColor = 0;
                        }

                        // The index advances on every workout row, even a repeated one. Rows Push,
                        // Pull, Push take palette slots 0, 1 and 2, but the second Push keeps slot
                        // 0's color.
                        int color = availableColors[currentColor++];
                        if (!workouts.contains(workout)) {
                            workouts.add(workout);
                            colors.add(color);
                        } else { // color according to the workout
                            // A repeated workout reuses the color stored at its legend index, so
                            // one workout has the same color on every day.
                            int index = workouts.indexOf(workout);
                            color = colors.get(index);
                        }

                        // getColor turns the resource id into an ARGB value for the drawable.
                        Drawable colorDrawable = new ColorDrawable(ContextCompat.getColor(v.getContext(), color));
                        caldroidFragment.setBackgroundDrawableForDate(colorDrawable, d);
                        // Recording the day stops a later row for the same day that has no workout
                        // from repainting it light blue.
                        dates.add(d);
                        if (date.equals(rentarel.gymbuddy.objects.Date.getDate())) {
                            todayMissing = false; // today already has a background
                        }
                    } else {
                        // A day without a workout is painted light blue unless an earlier row
                        // already gave it a workout color.
                        if (!dates.contains(d)) {
                            Drawable colorDrawable = new ColorDrawable(ContextCompat.getColor(v.getContext(), R.color.light_blue));
                            caldroidFragment.setBackgroundDrawableForDate(colorDrawable, d);
                        }
                    }
                    c.moveToNext();
                } // end while
            } // end if

            c.close();

            // When today has no workout color, it gets a border drawable instead of a fill.
            if (todayMissing) {
                // mark today with a border
                Drawable drawable = ResourcesCompat.getDrawable(v.getResources(), R.drawable.date_border, null);
                caldroidFragment.setBackgroundDrawableForDate(drawable, convertToDate(rentarel.gymbuddy.objects.Date.getDate()));
            }

            return null;
        } // end doInBackground


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A page left while loading shows nothing; its next resume loads again.
            if (!isResumed()) {
                return;
            }
            // set list
            ListAdapter adapter = new HistoryWorkoutsLegendAdapter(getActivity(), workouts, colors);
            ((ListView) getView().findViewById(R.id.history_workouts_legend_list)).setAdapter(adapter);

            // The calendar container is shown only once the calendar is ready to be placed in it.
            View container = getView().findViewById(R.id.calendar_container);
            container.setVisibility(View.VISIBLE);

            // The calendar goes into calendar_container through the activity's fragment manager,
            // replacing whatever that container held before.
            FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
            // Attach to the activity
            if (v.findViewById(R.id.calendar_container) != null) {
                t.replace(R.id.calendar_container, caldroidFragment);
                t.commit();
            }

            // The progress indicator is hidden once the legend and calendar are set.
            getView().findViewById(R.id.progress).setVisibility(View.GONE);

            // Tapping a date opens a HistoryDialogFragment built for that date on the activity's
            // fragment manager.
            final CaldroidListener listener = new CaldroidListener() {

                @Override
                public void onSelectDate(Date date, View view) {
                    HistoryDialogFragment dialog = new HistoryDialogFragment().newInstance(date);
                    dialog.show(getActivity().getSupportFragmentManager(), "history dialog fragment");
                }

            };
            caldroidFragment.setCaldroidListener(listener);

        }
    }
}
