// Stand-in for MPAndroidChart 2.x (not served by Maven): keeps what it is given; draws nothing.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private AxisDependency mAxisDependency;
    private float mAxisMaximum = Float.NaN;
    private float mAxisMinimum = Float.NaN;
    private float mSpacePercentTop = 10f;
    private float mSpacePercentBottom = 10f;

    public YAxis(AxisDependency axis) {
        mAxisDependency = axis;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaximum = max;
    }

    public void setAxisMinValue(float min) {
        mAxisMinimum = min;
    }

    /**
     * This stays NaN until setAxisMaxValue is called, whereas the library returns the maximum it
     * computes from the data.
     */
    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    public void setSpaceBottom(float percent) {
        mSpacePercentBottom = percent;
    }

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
