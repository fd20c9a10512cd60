// Stand-in for MPAndroidChart 2.x (not served by Maven): keeps what it is given; draws nothing.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private int mXIndex;
    private int mDataSetIndex;

    public Highlight(int x, int dataSet) {
        mXIndex = x;
        mDataSetIndex = dataSet;
    }

    public int getXIndex() {
        return mXIndex;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }
}
