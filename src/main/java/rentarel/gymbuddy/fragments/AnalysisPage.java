/*
 * Fragment that inflates the analysis tab and, once its activity exists, finds the pie chart view
 * and queries the current user's sets.
 */
package rentarel.gymbuddy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;

public class AnalysisPage extends Fragment {

    private PieChart pieChart;
    private View view;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept so onActivityCreated can find the chart in it.
        return view = inflater.inflate(R.layout.fragment_analysis_tab, container, false);
    }

    @Override public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        pieChart = (PieChart) view.findViewById(R.id.analysisPieChart);
        // The cursor is closed straight away, so no rows are read from it here.
        SetsDBUtils.getAllSetsForUserCursor(PreferencesUtils.getCurrentUser()).close();

    }
}
