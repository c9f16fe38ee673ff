// Stand-in for MPAndroidChart's ILineDataSet (com.github.mikephil.charting), which no served
// registry holds: the type of a line chart's data set.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
