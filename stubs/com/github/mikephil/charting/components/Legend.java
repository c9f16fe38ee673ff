// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting), which no served registry
// holds: whether a LineChart names its data set under the plot.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
