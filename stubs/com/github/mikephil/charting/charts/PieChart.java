// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting), which no served registry
// holds. The app only looks this view up and never gives it data, so it has nothing to draw.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PieChart extends View {

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
