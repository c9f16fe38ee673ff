// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting), which no served registry
// holds: what a LineChart axis shows.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase {

    /**
     * Formats to one decimal place and drops it when it is zero. The real default formatter picks
     * its number of decimals from the axis' label step.
     */
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
    };

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private boolean drawGridLines = true;
    private ValueFormatter valueFormatter = DEFAULT_FORMATTER;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter == null ? DEFAULT_FORMATTER : valueFormatter;
    }

    public String getLabel(float value) {
        return valueFormatter.getAxisLabel(value, this);
    }
}
