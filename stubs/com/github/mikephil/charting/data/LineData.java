// Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting), which no served registry
// holds: the data set a LineChart shows and the colour of its value labels.
package com.github.mikephil.charting.data;

import android.graphics.Color;

public class LineData {

    private final LineDataSet dataSet;
    private int valueTextColor = Color.BLACK;

    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public LineDataSet getDataSet() {
        return dataSet;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
