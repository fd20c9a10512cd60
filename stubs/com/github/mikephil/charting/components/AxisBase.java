// Stand-in for MPAndroidChart 2.x (not served by Maven): keeps what it is given; draws nothing.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected int mAxisLineColor;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }
}
