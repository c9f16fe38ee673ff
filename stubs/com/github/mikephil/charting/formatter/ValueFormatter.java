// Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting), which no served
// registry holds: turns an axis value into its label. Subclasses override getAxisLabel.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    /**
     * By default one decimal place, dropped when it is zero.
     */
    public String getAxisLabel(float value, AxisBase axis) {
        float rounded = Math.round(value * 10) / 10f;
        if (rounded == (long) rounded)
            return String.valueOf((long) rounded);
        return String.valueOf(rounded);
    }
}
