// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting), which no served registry
// holds: a vertical axis of a LineChart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean startAtZero = true;

    /**
     * When false the axis spans only the values shown instead of reaching down (or up) to zero.
     */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZero() {
        return startAtZero;
    }
}
