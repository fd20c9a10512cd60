// Stand-in for MPAndroidChart 2.x (not served by Maven): keeps what it is given; draws nothing.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    private int mSpaceBetweenLabels = 4;
    private int mLabelsToSkip = -1;
    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setSpaceBetweenLabels(int spaceCharacters) {
        mSpaceBetweenLabels = spaceCharacters;
    }

    public void setLabelsToSkip(int count) {
        mLabelsToSkip = count;
    }

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }
}
