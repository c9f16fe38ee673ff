/*
 * Draws a line chart of one exercise's progress for the current user, with one point per distinct
 * workout date showing either the heaviest set's weight or an estimated one-rep max. The exercise
 * name comes from the host activity's intent. A single date-ordered cursor of that exercise's sets
 * is opened once and reused for every redraw. Two button groups choose the time window and the
 * graph type. Each click updates the matching state string, restyles its group and rebuilds the
 * chart from the cursor.
 */
package rentarel.gymbuddy.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.objects.Date;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;

public class GraphsTab extends Fragment implements View.OnClickListener
{
	View view;
	
	private String exercise;

	private LineChart mChart;

	private Cursor cursor;

	private Button oneM;

	private Button threeM;

	private Button sixM;

	private Button oneY;

	private Button all;

	/**
	 * Time-window key read by setChartData. onClick only sets it to 1m, 3m, 6m, 1y or all.
	 */
	private String currentTimeFrame = "1m";
	private Button maxWeight;
	private Button oneRepMax;
	/**
	 * Chooses the plotted value in setChart: maxWeight plots the heaviest set's weight, and any
	 * other value, such as 1RM, plots the Epley estimate.
	 */
	private String currentGraph = "maxWeight";
	private String user;
	private UnitSystem unitSystem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_graphs, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initializeViewsAndVariables();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The one cursor is reused by every redraw, so it is closed only when a new view queries
		// again or the fragment is destroyed.
		if (cursor != null)
			cursor.close();
	}

	private void initializeViewsAndVariables() {

		// Must be set before initializeVariables, which queries the sets by this exercise name.
		exercise = getActivity().getIntent().getStringExtra("exercise");

		initializeVariables();

	}
	private void initializeVariables() {

		user = PreferencesUtils.getCurrentUser();
		unitSystem = PreferencesUtils.getUnitSystem();
		// Closing any earlier cursor before replacing it keeps a repeated call from leaving the
		// old query open.
		if (cursor != null)
			cursor.close();
		cursor = SetsDBUtils.getAllSetsForExerciseAndUserCursor(exercise, user, "date ASC");

		mChart = (LineChart) view.findViewById(R.id.chart);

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

		maxWeight = (Button) view.findViewById(R.id.graph_max_weight);
		oneRepMax = (Button) view.findViewById(R.id.graph_rep_max);

		maxWeight.setOnClickListener(this);
		oneRepMax.setOnClickListener(this);

		// Each call goes through onClick, which sets the default window or graph, styles that
		// group and draws the chart, so the chart is built twice on startup.
		oneM.callOnClick();
		maxWeight.callOnClick();
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.graph_all:
				setButtons(0, all);
				currentTimeFrame = "all";
				break;

			case R.id.graph_max_weight:
				setButtons(1,maxWeight);
				currentGraph = "maxWeight";
				break;
			case R.id.graph_one_month:
				setButtons(0,oneM);
				currentTimeFrame = "1m";
				break;
			case R.id.graph_one_year:
				setButtons(0,oneY);
				currentTimeFrame = "1y";
				break;
			case R.id.graph_rep_max:
				setButtons(1,oneRepMax);
				currentGraph = "1RM";
				break;
			case R.id.graph_six_month:
				setButtons(0,sixM);
				currentTimeFrame = "6m";
				break;
			case R.id.graph_three_months:
				setButtons(0,threeM);
				currentTimeFrame = "3m";
				break;
		}
		// Any click, whether it changes the window or the graph type, rebuilds the chart with both
		// current settings.
		setChartData();

	}
	/**
	 * Group 0 is the five time-window buttons, and any other value is the two graph-type buttons.
	 * Only the passed button is marked selected and given white text; the rest get the theme's
	 * blue text.
	 */
	private void setButtons(int group, Button button)
	{
		Button[] buttons = {oneM, threeM, sixM, oneY, all};
		Button[] graphButtons = {maxWeight, oneRepMax};

		if (group != 0)
		{
			buttons = graphButtons;
		}

		for (int i = 0; i < buttons.length; i++)
		{
			// In dark mode, every button in the group gets the light-blue background on each call,
			// selected or not.
			if(ThemeUtils.isDarkMode())
			{
				buttons[i].setBackground(getResources().getDrawable(R.drawable.graph_button_bg_light_blue));
			}
			if (buttons[i].equals(button))
			{
				buttons[i].setSelected(true);
				buttons[i].setTextColor(getResources().getColor(R.color.white));
			}
			else
			{
				buttons[i].setSelected(false);
				if(ThemeUtils.isDarkMode())
				{
					buttons[i].setTextColor(getResources().getColor(R.color.light_blue));
				}
				else
				{
					buttons[i].setTextColor(getResources().getColor(R.color.blue));
				}
			}
		}
	}
	private void setChartData()
	{
		// Maps the window key to a month count for setChart, where -1 means no date limit.
		if(currentTimeFrame.equals("1m"))
			setChart(1);
		else if(currentTimeFrame.equals("3m"))
			setChart(3);
		else if(currentTimeFrame.equals("6m"))
			setChart(6);
		else if(currentTimeFrame.equals("1y"))
			setChart(12);
		else if(currentTimeFrame.equals("all"))
			setChart(-1);

	}
	ValueFormatter formatter = new ValueFormatter()
	{

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // X values are minutes since the epoch held in a float. Near 2.9e7 a float steps by 2,
            // so labels can round by a minute.
            return Date.minutesToGraphDisplay(String.valueOf((long) value));
        }
    };
	
	/**
	 * Walks the whole cursor on each call, keeps the rows inside the window, and adds at most one
	 * entry per date, using that date's heaviest set from SetsDBUtils. With no rows it returns
	 * before touching the chart, so the previous data stays on screen.
	 */
	private void setChart(int numMonths)
	{
		ArrayList<String> dates = new ArrayList<>();

		ArrayList<Entry> vals = new ArrayList<>();

		int month = Calendar.getInstance().get(Calendar.MONTH);
		// Because the system month is off by 1 set it to 1-12
		month += 1;
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		if (!cursor.moveToFirst())
			return;
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			int cDay, cMonth, cYear;
			// Dates are read by position: year in characters 0 to 3, month in 5 and 6, and day
			// from 8 onward.
			String savedDate = cursor.getString(cursor.getColumnIndex("date"));
			cYear = Integer.parseInt(savedDate.substring(0, 4));
			cDay = Integer.parseInt(savedDate.substring(8));

			// A leading zero is skipped, so a month field of 04 reads as 4.
			if (savedDate.charAt(5) == '0')
			{
				cMonth = Integer.parseInt(savedDate.substring(6, 7));
			}
			else
			{
				cMonth = Integer.parseInt(savedDate.substring(5, 7));
			}
			// The clauses mean no limit, a window inside this year, or a window reaching into last
			// year. Example: in month 5 on day 20 with numMonths 1, clause two keeps this year's
			// month 4 onward, but month 4 only from day 20. In month 3 with numMonths 6, this
			// year's months up to 6 count, and last year's count from month 9, with month 9 only
			// from today's day of the month.
			if (numMonths == -1 ||
					month >= numMonths + 1 && cYear == year && month - cMonth <= numMonths && (cMonth != month - numMonths || cDay >= day) ||
					month < numMonths + 1 && numMonths - cMonth >= 0 && cYear == year ||
					month < numMonths + 1 && cYear == year - 1 && month + 12 - cMonth <= numMonths && (cMonth != (month + 12) - numMonths || cDay >= day))
			{
				// The x value is the date in minutes, kept as a string so it also serves as the
				// check against repeated sets on the same day.
				String date = String.valueOf(Date.savedToMinutes(savedDate));
				if (!dates.contains(date))
				{
					dates.add(date);

					// Fetched once per date. A null result still marks the date as seen but adds
					// no point.
					HashMap<String, String> maxSet = SetsDBUtils.getMaxWeightForDate(exercise, user, savedDate);
					if(currentGraph.equals("maxWeight"))
					{
						if (maxSet != null)
						{
							float weight = Float.parseFloat(maxSet.get("weight"));
							// Stored weights are converted with lbsToKg only when the unit system
							// is metric.
							if (unitSystem == UnitSystem.Metric)
								weight = (float) GeneralUtils.lbsToKg((double) weight);
							vals.add(new Entry(Float.valueOf(date), weight));
						}
					}
					else
					{
						if (maxSet != null)
						{
							float weight = Float.parseFloat(maxSet.get("weight"));
							if (unitSystem == UnitSystem.Metric)
								weight = (float) GeneralUtils.lbsToKg((double) weight);
							float reps = Float.parseFloat(maxSet.get("reps"));
							// Example: 100 kg for 5 reps gives 100 * (1 + 5 / 30), about 116.7.
							float oneRM = calcOneRepMax(reps, weight);
							vals.add(new Entry(Float.valueOf(date), oneRM));
						}
					}
				}
			}
			cursor.moveToNext();
		}
		LineDataSet set = new LineDataSet(vals, "Max Weight");

		int color = ThemeUtils.isDarkMode() ?
				getResources().getColor(R.color.light_blue) :
				getResources().getColor(R.color.blue);

		set.setColor(color);
		set.setCircleColor(color);
		set.setCircleHoleColor(color);
		set.setCircleSize(4.0f);

		ArrayList<ILineDataSet> dataSets = new ArrayList<>();
		dataSets.add(set);
		LineData data = new LineData(set);
		data.setValueTextColor(ThemeUtils.isDarkMode() ? Color.WHITE : Color.BLACK);
		set.setHighLightColor(ThemeUtils.isDarkMode() ? Color.WHITE : Color.BLACK);

		mChart.setData(data);
		mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		mChart.getXAxis().setDrawGridLines(false);
		mChart.getXAxis().setValueFormatter(formatter);
		mChart.getXAxis().setTextColor(ThemeUtils.isDarkMode() ? Color.WHITE : Color.BLACK);
		mChart.getAxisLeft().setTextColor(ThemeUtils.isDarkMode() ? Color.WHITE : Color.BLACK);
		mChart.getAxisRight().setEnabled(false);
		// Lets the left axis start near the lowest plotted value instead of at zero.
		mChart.getAxisLeft().setStartAtZero(false);
		mChart.getAxisLeft().setDrawGridLines(false);
		mChart.setDrawGridBackground(false);

		Description desc = new Description();
		desc.setText("");
		mChart.setDescription(desc);

		Legend legend = mChart.getLegend();
		legend.setEnabled(false);

		// Forces a redraw with the replaced data.
		mChart.invalidate();

	}
	private float calcOneRepMax(float reps, float weight)
	{
		// Epley: weight * (1 + reps / 30)
		return (float) (weight  * (1 + reps / 30.0));
	}
}
