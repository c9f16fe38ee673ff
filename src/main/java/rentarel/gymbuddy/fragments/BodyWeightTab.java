/*
 * Shows one user's body weight log in a tab: a card to enter today's weight, a list of past
 * entries and a line chart over a chosen span. A cursor loader from BodyWeightDBUtils supplies the
 * entries. When it finishes, the cursor kept in the data field feeds the input field, the list
 * adapter and the chart. Weights are stored in pounds, and for metric users they are turned into
 * kilograms for display and back into pounds on save. The input card is shown while the current
 * user has no entry for today, and saves, date changes and deletions recompute that. The list
 * calls back through HealthListsListener to edit a weight or date or delete an entry.
 */
package rentarel.gymbuddy.fragments;

import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.HealthListAdapter;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.interfaces.HealthListsListener;
import rentarel.gymbuddy.interfaces.SublimeDatePickerListener;
import rentarel.gymbuddy.objects.Date;
import rentarel.gymbuddy.utilities.BodyWeightDBUtils;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;

public class BodyWeightTab extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, HealthListsListener {

    /**
     * Root of the inflated layout; every findViewById here goes through it, so onCreateView must
     * set it before any other method runs.
     */
    View view;
    /**
     * Runs the delayed loader start from onResume; onPause clears every queued callback on it.
     */
    private final Handler handler = new Handler();
    ImageButton decrease;
    ImageButton increase;
    Button save;
    EditText input;
    ListView list;
    TextView bodyWeightUnit;
    /**
     * Cursor from the last finished load, shared by setInput, fillList and setChart; null before
     * the first load and after onLoaderReset, which onResume uses to choose initLoader over
     * restartLoader.
     */
    Cursor data;
    /**
     * Current user from preferences, reread on each onResume and used for every database query
     * here.
     */
    String user;
    LineChart mChart;
    Button oneM, threeM, sixM, oneY, all;
    /**
     * Chart span, one of "1m", "3m", "6m", "1y" or "all", set by the span buttons and read by
     * setChartData.
     */
    String currentTimeFrame;

    /**
     * Loader id used with the activity's LoaderManager, both to start and to destroy the loader.
     */
    private final int LOADER = 1;
    /**
     * Unit chosen in preferences; it decides kg or lbs for the label, the input value and the
     * chart, while stored values stay in pounds.
     */
    UnitSystem unitSystem;

    public BodyWeightTab() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bodyweight_tab, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initVariables runs before initViews because it only needs the root view, while setUnit
        // in onResume needs bodyWeightUnit, which initViews finds.
        initVariables();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume so a unit, user or day change made elsewhere shows here.
        initVariables();
        setUnit();
        // Waits 500 ms, then polls every 100 ms until the fragment is visible, and only then
        // starts loading. onPause drops the polls.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isVisible()){
                    if(data != null){
                        // A loaded cursor already exists, so the query is run again to pick up
                        // entries changed while paused.
                        getActivity().getLoaderManager().restartLoader(LOADER, null, BodyWeightTab.this);
                    } else {
                        getActivity().getLoaderManager().initLoader(LOADER, null, BodyWeightTab.this);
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
        // Drops the pending loader start so a fragment that has left the screen does not begin
        // loading; null removes every callback and message.
        handler.removeCallbacksAndMessages(null);
        // Shows the spinner and hides the content until onLoadFinished swaps them back.
        view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        view.findViewById(R.id.main_scrollview).setVisibility(View.GONE);
    }

    /**
     * Reloads unit and user from preferences and shows the entry card only when the user has no
     * weight saved under today's date string from Date.getDate.
     */
    private void initVariables(){
        unitSystem = PreferencesUtils.getUnitSystem();
        user = PreferencesUtils.getCurrentUser();

        String date = Date.getDate();
        boolean showInput;

        if(BodyWeightDBUtils.containsDateForUser(user, date)){
            showInput = false;
        } else {
            showInput = true;
        }

        showInput(showInput);
    }

    /**
     * Toggles card1, the entry card for today; GONE also frees its space in the layout.
     */
    private void showInput(boolean showInput) {
        if(!showInput){
            view.findViewById(R.id.card1).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.card1).setVisibility(View.VISIBLE);
        }
    }

    private void setUnit() {
        // Only the label changes here; setInput, setChart and the save paths convert the numbers.
        if(unitSystem.equals(UnitSystem.Metric)){
            bodyWeightUnit.setText("kg");
        } else {
            bodyWeightUnit.setText("lbs");
        }
    }

    /**
     * Initializes the views on first time inflation
     */
    private void initViews(){
        decrease = (ImageButton) view.findViewById(R.id.button_left_bodyweight);
        increase = (ImageButton) view.findViewById(R.id.button_right_bodyweight);
        save = (Button) view.findViewById(R.id.button_save_bodyweight);
        input = (EditText) view.findViewById(R.id.bodyweight_input);
        bodyWeightUnit = (TextView) view.findViewById(R.id.bodyweight_unit);

        // The fragment is the click listener for all eight buttons, and onClick dispatches on the
        // view id.
        decrease.setOnClickListener(this);
        increase.setOnClickListener(this);
        save.setOnClickListener(this);

        list = (ListView) view.findViewById(R.id.bodyweight_list);
        mChart = (LineChart) view.findViewById(R.id.bodyweight_chart);

        oneM = (Button) view.findViewById(R.id.graph_one_month);
        threeM = (Button) view.findViewById(R.id.graph_three_months);
        sixM = (Button) view.findViewById(R.id.graph_six_month);
        oneY = (Button) view.findViewById(R.id.graph_one_year);
        all = (Button) view.findViewById(R.id.graph_all);

        oneM.setOnClickListener(this);
        threeM.setOnClickListener(this);
        sixM.setOnClickListener(this);
        oneY.setOnClickListener(this);
        all.setOnClickListener(this);
    }

    /**
     * Fill the list with the body weight entries
     */
    private void fillList(){
        // The adapter gets this fragment as its HealthListsListener, so edit and delete taps on a
        // row come back to onEditItem, onEditDate and onDeleteItem.
        HealthListAdapter adapter = new HealthListAdapter(getActivity(), data, this, HealthListAdapter.HealthListType.WEIGHT);
        list.setAdapter(adapter);
        // Sizes the list to fit all its rows; see setListViewHeightBasedOnItems.
        setListViewHeightBasedOnItems(list);
    }

    /**
     * Set the input text with latest entry
     */
    private void setInput() {
        // Only the cursor's first row is used; with no rows the input keeps its current text.
        if(data.moveToFirst()){
            String recentBodyWeight = data.getString(data.getColumnIndexOrThrow("weight"));

            // The stored value is in pounds, so a metric user sees it turned into kilograms;
            // imperial users see the stored string as it is.
            if(unitSystem == UnitSystem.Metric){
                double lbs = Double.parseDouble(recentBodyWeight);
                double kgs = GeneralUtils.lbsToKg(lbs);
                recentBodyWeight = String.valueOf(kgs);
            }

            input.setText(recentBodyWeight);
        }
    }

    /**
     * Set the buttons to look the way they should when one of them is pressed
     * @param button The button pressed
     */
    private void setButtons(Button button){
        // Walks all five span buttons: the pressed one is selected with white text, the rest are
        // unselected with the theme's blue.
        Button[] buttons = {oneM, threeM, sixM, oneY, all};
        for(int i=0; i<buttons.length; i++){
            // In dark mode every button, not just the pressed one, also gets the light-blue
            // background drawable.
            if(ThemeUtils.isDarkMode()) {
                buttons[i].setBackground(getResources().getDrawable(R.drawable.graph_button_bg_light_blue));
            }
            if(buttons[i].equals(button)){
                buttons[i].setSelected(true);
                buttons[i].setTextColor(getResources().getColor(R.color.white));
            } else {
                buttons[i].setSelected(false);
                if(ThemeUtils.isDarkMode()){
                    buttons[i].setTextColor(getResources().getColor(R.color.light_blue));
                } else {
                    buttons[i].setTextColor(getResources().getColor(R.color.blue));
                }
            }
        }
    }

    /**
     * A comma is swapped for a dot because DecimalFormat uses the default locale and may write a
     * comma, which Double.parseDouble rejects on the next press. "#.##" rounds to two decimals and
     * drops trailing zeros, so "70,5" plus 0.1 gives "70.6" and 69.95 plus 0.05 gives "70". Text
     * that does not parse, such as an empty input, is returned as it is and a toast says so.
     */
    private String getFormattedBodyWeight(String bw, double add){
        try {
            bw = (new DecimalFormat("#.##")).format(Double.parseDouble(bw.replace(",", ".")) + add);
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), getString(R.string.invalid_weight), Toast.LENGTH_SHORT).show();
        }

        return bw;
    }

    @Override
    public void onClick(View view) {
        String bodyWeight;
        switch (view.getId()){
            case R.id.button_left_bodyweight:
                // Steps the shown weight by 0.1 in the current unit; the stored value changes only
                // on save.
                input.setText(getFormattedBodyWeight(input.getText().toString(), -0.1));
                break;
            case R.id.button_right_bodyweight:
                input.setText(getFormattedBodyWeight(input.getText().toString(), 0.1));
                break;
            case R.id.button_save_bodyweight:
                // A metric entry is converted to pounds before saving, so the stored value is
                // always in pounds. A comma is read as a dot, and text that is no number is
                // refused.
                bodyWeight = input.getText().toString().replace(",", ".");

                try {
                    Double entered = Double.parseDouble(bodyWeight);
                    //if unit system is metric, change input to lbs
                    if(unitSystem.equals(UnitSystem.Metric)){
                        Double lbs = GeneralUtils.kgToLbs(entered);
                        bodyWeight = String.valueOf(lbs);
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), getString(R.string.invalid_weight), Toast.LENGTH_SHORT).show();
                    break;
                }

                // Saved under today's date string, the same one initVariables checks, so the card
                // stays hidden on later resumes.
                String date = Date.getDate();
                BodyWeightDBUtils.saveWeight(user, date, bodyWeight);
                // Hides the card at once rather than waiting for a reload.
                showInput(false);

                break;
            case R.id.graph_one_month:
                // Each span button styles itself as pressed, records its span and redraws from the
                // current cursor without a new query.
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
        // With no span chosen yet, one month is used.
        if(currentTimeFrame == null){
            currentTimeFrame = "1m";
        }
        if(currentTimeFrame.equals("1m")){
            setChart(1);
        } else if(currentTimeFrame.equals("3m")){
            setChart(3);
        } else if(currentTimeFrame.equals("6m")){
            setChart(6);
        } else if(currentTimeFrame.equals("1y")){
            setChart(12);
        } else if(currentTimeFrame.equals("all")){
            // -1 tells setChart to skip the date filter.
            setChart(-1);
        }
    }

    /**
     * Chart x values are the minute times from Date.savedToMinutes, turned back into labels here.
     */
    ValueFormatter formatter = new ValueFormatter() {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            return Date.minutesToGraphDisplay(String.valueOf((long)value));
        }
    };


    /**
     * Show bodyWeight graph of previous <T> months, if <T> is 12, show last year
     * @param timeFrame The <T> months to be shown
     *                  -1 to show entire graph
     */
    private void setChart(int timeFrame){
        // xValues holds x keys as strings only to spot repeats; yValues holds the points that are
        // drawn.
        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<Entry> yValues = new ArrayList<>();
        // Calendar.MONTH counts from 0, so one is added to match the 1-based month in the stored
        // date.
        int monthNum = Calendar.getInstance().get(Calendar.MONTH);
        monthNum += 1;
        int yearNum = Calendar.getInstance().get(Calendar.YEAR);
        int dayNum = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        if(!data.moveToFirst()){ //There is no data
            mChart.clear();
        }
        data.moveToLast(); //Most recent date first

        while(!data.isBeforeFirst()){

            boolean dontAdd = false;

            // The stored date is read as a four-digit year at positions 0-3, a month at 5-6 and
            // the day from 8 on; a leading zero in the month is skipped before parsing.
            String date = data.getString(data.getColumnIndexOrThrow("date"));
            int year = Integer.parseInt(date.substring(0, 4));
            int day = Integer.parseInt(date.substring(8));

            int month;
            if(date.charAt(5) == '0'){
                month = Integer.parseInt(date.substring(6, 7));
            } else {
                month = Integer.parseInt(date.substring(5, 7));
            }

            if(timeFrame == -1){
                //Show whole graph
            } else {
                int endMonth = monthNum;
                //Calculate year
                if(monthNum < timeFrame + 1){//end year is less than start year, month will be negative
                    if(year < yearNum){ //data from last year
                        if(year != yearNum - 1){
                            dontAdd = true;
                        }

                        //Count this year's months on top of last year's to make the month difference below OK
                        endMonth += 12;
                    } else{ //data from this year
                        if(year != yearNum){
                            dontAdd = true;
                        }
                    }
                } else {//end year and start year are same year
                    if(year != yearNum){
                        dontAdd = true;
                    }
                }

                //It is the correct year, now if its the correct time frame
                if(endMonth - month > timeFrame){ //not in timeframe
                    dontAdd = true;
                } else { //save because it is in timeframe, except if the entry is exactly <timeFrame> months back but on an earlier day
                    // Example: today is day 15 and the span is 1, with current month 5; a row from
                    // month 4, day 14 is dropped, while month 4, day 15 or later is kept.
                    if(month == (endMonth - timeFrame) && (day < dayNum)){
                        dontAdd = true;
                    }
                }
            }

            if(!dontAdd){
                // x is the date as minutes from Date.savedToMinutes, so points lie on a time scale
                // and the axis formatter turns them back into labels.
                String xVal = String.valueOf(Date.savedToMinutes(date));
                if(!xValues.contains(xVal)){ //only save the newest weight
                    xValues.add(xVal);
                    // The weight is fetched again by user and date rather than read from the
                    // cursor; a null result plots no point, though its x key stays recorded.
                    String weightString = BodyWeightDBUtils.getWeightForUserOnDate(user, date);
                    if(weightString != null){
                        Float weight = Float.parseFloat(weightString);
                        if(unitSystem.equals(UnitSystem.Metric)){
                            // Stored pounds become kilograms for metric users, as in setInput.
                            weight = (float)GeneralUtils.lbsToKg((double) weight);
                        }
                        yValues.add(new Entry(Float.valueOf(xVal), weight));
                    }
                }
            }

            data.moveToPrevious();
        }

        //Build the data set of the graph
        LineDataSet set1;

        set1 = new LineDataSet(yValues, "Weight");
        set1.setLineWidth(3);

        int color1;
        if(ThemeUtils.isDarkMode()){
            color1 = getResources().getColor(R.color.light_blue);
        } else {
            color1 = getResources().getColor(R.color.blue);
        }

        set1.setColor(color1);
        set1.setCircleColor(color1);
        set1.setCircleHoleColor(color1);
        set1.setCircleSize(4);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        LineData lineData = new LineData(set1);

        mChart.setData(lineData);

        // Axis text, value labels and the highlight follow the theme: white in dark mode, black
        // otherwise.
        mChart.getXAxis().setTextColor(ThemeUtils.isDarkMode() ? Color.WHITE : Color.BLACK);
        mChart.getAxisLeft().setTextColor(ThemeUtils.isDarkMode() ? Color.WHITE : Color.BLACK);
        lineData.setValueTextColor(ThemeUtils.isDarkMode() ? Color.WHITE : Color.BLACK);
        set1.setHighLightColor(ThemeUtils.isDarkMode() ? Color.WHITE : Color.BLACK);

        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.getXAxis().setValueFormatter(formatter);
        mChart.getAxisRight().setEnabled(false);
        // The left axis fits the range of the data instead of starting at zero.
        mChart.getAxisLeft().setStartAtZero(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.setDrawGridBackground(false);

        // An empty description text keeps the chart from drawing its default description.
        Description desc = new Description();
        desc.setText("");
        mChart.setDescription(desc);

        mChart.getLegend().setEnabled(false);

        // invalidate redraws the chart with the new data and settings.
        mChart.invalidate();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries for the current user, so user must already be set; onResume calls initVariables
        // before it posts the loader start.
        return BodyWeightDBUtils.getLoaderForUser(user);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Kept so later span changes can redraw from this cursor without a new query.
        this.data = cursor;
        setInput();
        fillList();
        setChartData();
        // callOnClick runs onClick for the one-month button, so each finished load sets the span
        // back to one month, styles the buttons and draws the chart again.
        oneM.callOnClick();
        // Swaps back what onPause showed: the spinner goes and the content appears.
        view.findViewById(R.id.progress).setVisibility(View.GONE);
        view.findViewById(R.id.main_scrollview).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Cleared so the next onResume calls initLoader instead of restartLoader.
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
     * Gives a ListView a fixed height that fits all its rows, so it shows every row without
     * scrolling on its own; it returns false when no adapter is set.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Each row is built fresh and measured with 0 specs, which mean unspecified size,
                // so its natural height is what gets summed.
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            if(totalItemsHeight > 0){
                // 50 dp of extra space is added on top. With 0 rows the divider term would be
                // negative, and the else branch avoids it by using 50 dp alone.
                params.height = totalItemsHeight + totalDividersHeight + GeneralUtils.dipsToPixels(50);
            } else {
                params.height = GeneralUtils.dipsToPixels(50);
            }

            listView.setLayoutParams(params);
            listView.requestLayout();
            return true;
        } else {
            // The Adapter wasn't set.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Without an adapter the list still gets the 50 dp minimum height.
            params.height = GeneralUtils.dipsToPixels(50);

            listView.setLayoutParams(params);
            listView.requestLayout();
            return false;
        }
    }

    @Override
    public void onEditItem(final int id, String bodyWeight) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_edit_bodyweight, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_bodyweight_edittext);
        // The row's weight is appended to the empty field, which leaves the cursor after it.
        editText.append(bodyWeight);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As on save, a comma is read as a dot and text that is no number is refused.
                String bodyWeight = editText.getText().toString().replace(",", ".");

                try {
                    Double entered = Double.parseDouble(bodyWeight);
                    //if unit system is metric, change input to lbs
                    if(unitSystem.equals(UnitSystem.Metric)){
                        Double lbs = GeneralUtils.kgToLbs(entered);
                        bodyWeight = String.valueOf(lbs);
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), getString(R.string.invalid_weight), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Updated by row id, in pounds, as on save.
                BodyWeightDBUtils.updateWeightForId(id, bodyWeight);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onEditDate(final int id, String date) {
        CustomSublimePickerFragment csp = new CustomSublimePickerFragment(new SublimeDatePickerListener() {
            @Override
            public void onDateSelected(String newDate) {
                // Refuses a date on which the user already has an entry, so moving an entry never
                // puts two on one date for this user.
                if(!BodyWeightDBUtils.containsDateForUser(user, newDate)){
                    BodyWeightDBUtils.updateDateForId(id, newDate);
                    // Moving an entry onto or off today changes whether today has one, so the
                    // card's visibility is recomputed.
                    showInput(!BodyWeightDBUtils.containsDateForUser(user, Date.getDate()));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.already_entry_on_date), Toast.LENGTH_LONG).show();
                }
            }
        });
        csp.show(getActivity().getSupportFragmentManager(), "SUBLIME_PICKER");
    }

    @Override
    public void onDeleteItem(int id, String date) {
        // Removed by row id; the date argument is not needed for the delete.
        BodyWeightDBUtils.deleteItemWithId(id);
        String today = Date.getDate();
        // The input card comes back once today has no entry, whichever entry was deleted.
        if(!BodyWeightDBUtils.containsDateForUser(user, today)){ //Need to add the input
            showInput(true);
        } else {
            showInput(false);
        }
    }
}
