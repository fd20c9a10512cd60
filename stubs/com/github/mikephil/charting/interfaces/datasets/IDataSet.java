// Stand-in for MPAndroidChart 2.x (not served by Maven): keeps what it is given; draws nothing.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    YAxis.AxisDependency getAxisDependency();

    String getLabel();

    int getEntryCount();

    T getEntryForXIndex(int xIndex);
}
