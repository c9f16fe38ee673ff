/*
 * Shows one user's body fat history as an input card for today's value, a list of saved entries
 * and a line chart limited to a chosen span of months. A loader is started from onResume once the
 * fragment is visible, and onLoadFinished keeps its cursor in data and fills the input, list and
 * chart from it. Edits, date changes and deletions from the list come back through the listener
 * methods and write through BodyFatDBUtils. The input card is shown only while today has no entry,
 * and the chart span lives in currentTimeFrame, which the range buttons set and setChartData
 * reads.
 */
package rentarel.gymbuddy.fragments;

import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.HealthListAdapter;
import rentarel.gymbuddy.dialogs.BodyFatCalculatorDialog;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.interfaces.BodyFatCalculatorListener;
import rentarel.gymbuddy.interfaces.HealthListsListener;
import rentarel.gymbuddy.interfaces.SublimeDatePickerListener;
import rentarel.gymbuddy.objects.Date;
import rentarel.gymbuddy.utilities.BodyFatDBUtils;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;

public class BodyFatTab extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, HealthListsListener, BodyFatCalculatorListener {

    /**
     * Id of this tab's loader in the activity's LoaderManager; initLoader, restartLoader and
     * destroyLoader must all use this same id.
     */
    private final int LOADER = 2;
    UnitSystem unitSystem;
    /**
     * One of "1m", "3m", "6m", "1y" or "all"; null until the first chart draw, when setChartData
     * falls back to "1m".
     */
    String currentTimeFrame;
    String user;
    View view;
    /**
     * Runs the polling that waits for visibility before starting the loader; onPause clears
     * everything posted to it.
     */
    private final Handler handler = new Handler();
    EditText input;
    ImageButton decrease;
    ImageButton increase;
    Button save;
    Button calculate;
    ListView list;
    LineChart mChart;
    Button oneM;
    Button threeM;
    Button sixM;
    Button oneY;
    Button all;
    /**
     * Cursor last handed over by the loader, read by setInput, fillList and setChart; null before
     * the first load and after a reset, and non-null also tells onResume that a load already
     * happened.
     */
    Cursor data;
    ValueFormatter formatter = new ValueFormatter() {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // X values are minutes since the epoch stored as float. They are cast back to long
            // before formatting as a date label.
            long minutes = (long) value;
            return Date.minutesToGraphDisplay(String.valueOf(minutes));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because every later method looks up its child views here, starting with
        // showInput from onActivityCreated.
        view = inflater.inflate(R.layout.bodyfat_tab, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initVariables runs first; it only needs the root view, while initViews then binds the
        // widgets that the loader callbacks use.
        initVariables();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on each resume so a changed user, unit setting or a new day is picked up
        // before reloading.
        initVariables();

        // Wait until the fragment is visible before (re)starting the loader
        // First check after 500 ms, then poll every 100 ms until the fragment is visible or
        // paused. A cursor already held means an earlier load happened, so restart to pick up
        // changes; otherwise init.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisible()) {
                    if (data != null) {
                        getActivity().getLoaderManager().restartLoader(LOADER, null, BodyFatTab.this);
                    } else {
                        getActivity().getLoaderManager().initLoader(LOADER, null, BodyFatTab.this);
                    }
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null token removes every pending post, including the polling runnable, so no loader
        // starts after the fragment is paused.
        handler.removeCallbacksAndMessages(null);

        // The progress view stays up until the next onLoadFinished swaps it back for the content.
        view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        view.findViewById(R.id.main_scrollview).setVisibility(View.GONE);
    }

    private void initVariables() {
        user = PreferencesUtils.getCurrentUser();
        unitSystem = PreferencesUtils.getUnitSystem();

        // The card is hidden when the current user already has an entry for today's date.
        showInput(!BodyFatDBUtils.containsDateForUser(user, Date.getDate()));
    }

    private void showInput(boolean showInput) {
        if (!showInput) {
            view.findViewById(R.id.card1).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.card1).setVisibility(View.VISIBLE);
        }
    }


    private void initViews() {
        input = view.findViewById(R.id.bodyfat_input);
        decrease = view.findViewById(R.id.button_left_bodyfat);
        increase = view.findViewById(R.id.button_right_bodyfat);
        increase.setOnClickListener(this);
        decrease.setOnClickListener(this);
        save = view.findViewById(R.id.button_save_bodyfat);
        save.setOnClickListener(this);
        calculate = view.findViewById(R.id.button_calc_bodyfat);
        calculate.setOnClickListener(this);
        list = view.findViewById(R.id.bodyfat_list);
        mChart = view.findViewById(R.id.bodyfat_chart);
        oneM = view.findViewById(R.id.graph_one_month);
        threeM = view.findViewById(R.id.graph_three_months);
        sixM = view.findViewById(R.id.graph_six_month);
        oneY = view.findViewById(R.id.graph_one_year);
        all = view.findViewById(R.id.graph_all);
        oneM.setOnClickListener(this);
        threeM.setOnClickListener(this);
        sixM.setOnClickListener(this);
        oneY.setOnClickListener(this);
        all.setOnClickListener(this);
    }

    private void fillList() {
        // The adapter gets this fragment as its listener, so edit, date and delete actions come
        // back to onEditItem, onEditDate and onDeleteItem.
        HealthListAdapter adapter = new HealthListAdapter(getActivity(), data,
                this, HealthListAdapter.HealthListType.FAT);
        list.setAdapter(adapter);
        // Sizes the list to all its rows so every entry shows without the list scrolling on its
        // own.
        setListViewHeightBasedOnItems(list);
    }

    private void setInput() {
        // Prefills the input with the bodyfat column of the first row; an empty cursor leaves the
        // input untouched.
        if (data.moveToFirst()) {
            String value = data.getString(data.getColumnIndex("bodyfat"));
            input.setText(value);
        }
    }

    private void setButtons(Button selected) {
        // Highlights the chosen range button in white text and gives the others the theme's blue;
        // in dark mode the background is set again on each call.
        Button[] buttons = {oneM, threeM, sixM, oneY, all};
        for (int i = 0; i < buttons.length; i++) {
            if (ThemeUtils.isDarkMode()) {
                buttons[i].setBackground(getResources().getDrawable(R.drawable.graph_button_bg_light_blue));
            }

            if (buttons[i].equals(selected)) {
                buttons[i].setSelected(true);
                buttons[i].setTextColor(getResources().getColor(R.color.white));
            } else {
                buttons[i].setSelected(false);

                if (ThemeUtils.isDarkMode()) {
                    buttons[i].setTextColor(getResources().getColor(R.color.light_blue));
                } else {
                    buttons[i].setTextColor(getResources().getColor(R.color.blue));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_left_bodyfat:
            case R.id.button_right_bodyfat:
                // BigDecimal keeps the 0.1 steps exact. Example: 15.2 + 0.1 gives "15.3" rather
                // than a binary rounding tail. A comma is read as a dot; text that is no number is
                // left as it is.
                BigDecimal current;
                try {
                    current = BigDecimal.valueOf(Double.parseDouble(input.getText().toString().replace(",", ".")));
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), getString(R.string.enter_valid_bf), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Right arrow adds 0.1, left arrow subtracts it.
                if (v.getId() == R.id.button_right_bodyfat) {
                    current = current.add(BigDecimal.valueOf(0.1));
                } else {
                    current = current.subtract(BigDecimal.valueOf(0.1));
                }
                input.setText(current.toString());
                break;

            case R.id.button_save_bodyfat:
                try {
                    String toSave = input.getText().toString();
                    // Text that is no number is refused; a comma is read as a dot.
                    Double.parseDouble(toSave.replace(",", "."));
                    Toast.makeText(getActivity(), getString(R.string.saving_bf), Toast.LENGTH_SHORT).show();
                    // The text is stored as typed, so a comma stays in the saved value; setChart
                    // swaps it for a dot when reading.
                    BodyFatDBUtils.saveBodyFat(user, Date.getDate(), toSave);

                    // Hiding the card right away stops a second save for the same day.
                    showInput(false);
                } catch (NullPointerException | NumberFormatException e) {
                    Toast.makeText(getActivity(), getString(R.string.enter_valid_bf), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.button_calc_bodyfat:
                // The result arrives in onCalculated, which only fills the input; nothing is saved
                // until Save is pressed.
                BodyFatCalculatorDialog.newInstance(this, PreferencesUtils.getUnitSystem())
                        .show(getActivity().getFragmentManager(), "bodyfat");
                break;
            // Each range button does the same three steps: highlight itself, record its span,
            // redraw the chart.
            case R.id.graph_one_month:
                setButtons(oneM);
                currentTimeFrame = "1m";
                setChartData();
                break;
            case R.id.graph_three_months:
                setButtons(threeM);
                currentTimeFrame = "3m";
                setChartData();
                break;
            case R.id.graph_six_month:
                setButtons(sixM);
                currentTimeFrame = "6m";
                setChartData();
                break;
            case R.id.graph_one_year:
                setButtons(oneY);
                currentTimeFrame = "1y";
                setChartData();
                break;
            case R.id.graph_all:
                setButtons(all);
                currentTimeFrame = "all";
                setChartData();
                break;
        }
    }

    private void setChartData() {

        if (currentTimeFrame == null) {
            currentTimeFrame = "1m";
        }

        if (currentTimeFrame.equals("1m")) {
            setChart(1);
        } else if (currentTimeFrame.equals("3m")) {
            setChart(3);
        } else if (currentTimeFrame.equals("6m")) {
            setChart(6);
        } else if (currentTimeFrame.equals("1y")) {
            setChart(12);
        } else if (currentTimeFrame.equals("all")) {
            // -1 switches off all date filtering in setChart.
            setChart(-1);
        }
    }

    /**
     * Walks the cursor from its last row back to the first, keeps rows that fall within the span
     * ending today, and plots each as minutes against body fat. Dates are read by position: year
     * from the first four characters, month from characters five and six, day from character eight
     * on.
     */
    private void setChart(int timeFrameInMonths) {

        ArrayList<String> dates = new ArrayList<>();
        ArrayList<Entry> entries = new ArrayList<>();

        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        int yearOfEntry, monthOfEntry, dayOfEntry;

        if (!data.moveToFirst()) {
            mChart.clear();
        }

        data.moveToLast();
        while (!data.isBeforeFirst()) {

            String date = data.getString(data.getColumnIndex("date"));

            yearOfEntry = Integer.parseInt(date.substring(0, 4));
            dayOfEntry = Integer.parseInt(date.substring(8));
            // A month with a leading zero is read from its second digit alone.
            if (date.charAt(5) == '0') {
                monthOfEntry = Integer.parseInt(date.substring(6, 7));
            } else {
                monthOfEntry = Integer.parseInt(date.substring(5, 7));
            }

            if (timeFrameInMonths != -1) {
                // Month is 1-12
                if (currentMonth >= timeFrameInMonths + 1) {

                    // Check if in range
                    if (yearOfEntry != currentYear ||
                            currentMonth - monthOfEntry > timeFrameInMonths ||
                            (monthOfEntry == currentMonth - timeFrameInMonths && dayOfEntry < currentDay)) {
                        data.moveToPrevious();
                        continue;
                    }

                } else if (yearOfEntry >= currentYear) {

                    if (yearOfEntry != currentYear) {
                        data.moveToPrevious();
                        continue;
                    }
                } else {

                    // An entry from before this year can only fall in the window if it is from last
                    // year.
                    if (yearOfEntry != currentYear - 1) {
                        data.moveToPrevious();
                        continue;
                    }

                    // Entry is from last year, so count the current month 12 months later
                    int shiftedCurrentMonth = currentMonth + 12;

                    if (shiftedCurrentMonth - monthOfEntry > timeFrameInMonths ||
                            (monthOfEntry == shiftedCurrentMonth - timeFrameInMonths && dayOfEntry < currentDay)) {
                        data.moveToPrevious();
                        continue;
                    }
                }
            }

            // The x value is the saved date turned into minutes by Date.savedToMinutes, which the
            // axis formatter turns back into a label.
            String minutes = String.valueOf(Date.savedToMinutes(date));

            // The minute key de-duplicates points, so two rows mapping to the same instant
            // produce a single chart entry.
            if (!dates.contains(minutes)) {
                dates.add(minutes);

                // The value is fetched again from the database for this user and date rather than
                // read from the cursor row.
                String bfString = BodyFatDBUtils.getBodyFatForUserOnDate(user, date).replace(",", ".");

                if (bfString != null) {
                    // Rounded to at most three decimals with a dot separator and parsed back.
                    // Example: 15.23456 becomes 15.235.
                    float bf = Float.parseFloat(formatFloat(Float.parseFloat(bfString)));

                    // The minute string is parsed as a float for the x position.
                    entries.add(new Entry(Float.valueOf(minutes), bf));
                }
            }
            data.moveToPrevious();
        }

        LineDataSet set = new LineDataSet(entries, "Fat");

        set.setLineWidth(3);

        int color;
        if (ThemeUtils.isDarkMode()) {
            color = getResources().getColor(R.color.light_blue);
        } else {
            color = getResources().getColor(R.color.blue);
        }
        set.setColor(color);
        set.setCircleColor(color);
        set.setCircleHoleColor(color);
        set.setCircleSize(4);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        // The chart data is built from this single set.
        LineData lineData = new LineData(set);

        mChart.setData(lineData);

        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setTextColor(ThemeUtils.isDarkMode() ? Color.WHITE : Color.BLACK);
        mChart.getAxisLeft().setTextColor(ThemeUtils.isDarkMode() ? Color.WHITE : Color.BLACK);
        lineData.setValueTextColor(ThemeUtils.isDarkMode() ? Color.WHITE : Color.BLACK);
        set.setHighLightColor(ThemeUtils.isDarkMode() ? Color.WHITE : Color.BLACK);

        mChart.getXAxis().setDrawGridLines(false);
        mChart.getXAxis().setValueFormatter(formatter);

        mChart.getAxisRight().setEnabled(false);
        // The y axis does not have to start at zero, so small changes in body fat stay visible.
        mChart.getAxisLeft().setStartAtZero(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.setDrawGridBackground(false);
        mChart.getLegend().setEnabled(false);
        // Forces a redraw with the new data and styling.
        mChart.invalidate();
    }

    private String formatFloat(float value) {
        // At most three fraction digits with trailing zeros dropped, and a dot separator whatever
        // the locale. Example: 20.50 becomes "20.5".
        DecimalFormat df = new DecimalFormat("##.###");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        return df.format(value);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Uses the user read by initVariables, which runs in onResume before the loader is
        // started.
        return BodyFatDBUtils.getLoaderForUser(user);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Stored first, because setInput, fillList and setChartData all read data.
        data = cursor;

        setInput();
        fillList();
        setChartData();
        // Runs onClick for the one-month button, which highlights it, sets "1m" and redraws, so
        // each load resets the chart span to one month.
        oneM.callOnClick();

        // Swaps the progress view for the content that onPause hid.
        view.findViewById(R.id.progress).setVisibility(View.GONE);
        view.findViewById(R.id.main_scrollview).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor makes the next onResume call initLoader instead of restartLoader.
        data = null;
    }

    @Override
    public void onDestroyView() {
        // The loader belongs to the activity, so it is released with this view; else it would
        // still report to this tab after the Health page is left.
        getActivity().getLoaderManager().destroyLoader(LOADER);
        super.onDestroyView();
    }

    /**
     * Returns true when the list has an adapter. Example: three rows of 40 px and a 2 px divider
     * give 120 + 4 px plus 50 dp of extra room.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);

                if (item != null) {
                    // Zero for both specs measures each row unconstrained, at its natural height.
                    item.measure(0, 0);
                    totalItemsHeight += item.getMeasuredHeight();
                }

            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            if (totalItemsHeight > 0) {
                params.height = totalItemsHeight + totalDividersHeight + GeneralUtils.dipsToPixels(50);
            } else {
                params.height = GeneralUtils.dipsToPixels(50);
            }

            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            // Without an adapter the list keeps a fixed 50 dp height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = GeneralUtils.dipsToPixels(50);
            listView.setLayoutParams(params);
            listView.requestLayout();
            return false;
        }
    }

    @Override
    public void onEditItem(final int id, String value) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The edit dialog reuses the body weight layout and its text field.
        View dialogView = inflater.inflate(R.layout.dialog_edit_bodyweight, null);
        final EditText editText = dialogView.findViewById(R.id.dialog_bodyweight_edittext);
        // Append leaves the text cursor after the prefilled value.
        editText.append(value);

        dialog.setView(dialogView);
        dialog.setPositiveButton(getString(R.string.update),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String bodyfat = editText.getText().toString();
                        // As on save, text that is no number is refused.
                        try {
                            Double.parseDouble(bodyfat.replace(",", "."));
                        } catch (NumberFormatException e) {
                            Toast.makeText(getActivity(), getString(R.string.enter_valid_bf), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The row is updated by id with the text as typed.
                        BodyFatDBUtils.updateFatForId(id, bodyfat);
                    }
                });

        dialog.setNegativeButton(getString(R.string.cancel), null);

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    @Override
    public void onEditDate(final int id, String value) {
        SublimeDatePickerListener listener = new SublimeDatePickerListener() {
            @Override
            public void onDateSelected(String date) {
                // The new date is applied only if the user has no entry on it yet, so each date
                // holds at most one entry.
                if (!BodyFatDBUtils.containsDateForUser(user, date)) {
                    BodyFatDBUtils.updateDateForId(id, date);
                    // Moving an entry onto or away from today changes whether the input card
                    // should show.
                    showInput(!BodyFatDBUtils.containsDateForUser(user, Date.getDate()));

                } else {
                    Toast.makeText(getActivity(), getString(R.string.already_entry_on_date), Toast.LENGTH_LONG).show();
                }
            }
        };

        // The picker reports the chosen date through the listener above and is shown on the
        // activity's support fragment manager.
        CustomSublimePickerFragment pickerFrag = new CustomSublimePickerFragment(listener);

        pickerFrag.show(getActivity().getSupportFragmentManager(), "SUBLIME_PICKER");
    }

    @Override
    public void onDeleteItem(int id, String date) {
        // The entry is removed by its row id; the date argument is not used here.
        BodyFatDBUtils.deleteItemWithId(id);
        // The input card reappears once today has no entry, whichever entry was deleted.
        showInput(!BodyFatDBUtils.containsDateForUser(user, Date.getDate()));
    }

    @Override
    public void onCalculated(String bodyfat) {
        // Puts the calculator's result into the input for the user to review and save.
        input.setText(bodyfat);
    }

    /**
     * Reports no special parcel contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so none of this fragment's state goes into a parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
