// Stand-in for MPAndroidChart 2.x (not served by Maven): keeps what it is given; draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private float mBarSpace = 0.15f;
    private int mHighLightAlpha = 120;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setBarSpacePercent(float percent) {
        mBarSpace = percent / 100f;
    }

    public float getBarSpace() {
        return mBarSpace;
    }

    public void setHighLightAlpha(int alpha) {
        mHighLightAlpha = alpha;
    }
}
