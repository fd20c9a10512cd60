// Stand-in for MPAndroidChart 2.x (not served by Maven): keeps what it is given; draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends ViewGroup {

    protected T mData;
    protected String mDescription = "";
    protected String mNoDataText = "";
    protected String mNoDataTextDescription;
    protected boolean mTouchEnabled = true;
    protected float mDragDecelerationFrictionCoef;
    protected boolean mHighlightPerDragEnabled = true;
    protected OnChartValueSelectedListener mSelectionListener;
    protected OnChartGestureListener mGestureListener;
    protected Legend mLegend = new Legend();
    protected XAxis mXAxis = new XAxis();
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected Highlight[] mIndicesToHighlight;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        mGestureListener = l;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /**
     * The library animates both axes over the given milliseconds; this stub starts no animation
     * and only invalidates.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** Highlights the value at xIndex of the given data set and tells the selection listener. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        Entry e = mData == null || dataSetIndex < 0 || dataSetIndex >= mData.getDataSetCount()
                ? null : mData.getDataSetByIndex(dataSetIndex).getEntryForXIndex(xIndex);
        if (e == null) {
            mIndicesToHighlight = null;
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
            return;
        }
        Highlight h = new Highlight(xIndex, dataSetIndex);
        mIndicesToHighlight = new Highlight[]{h};
        if (mSelectionListener != null) {
            mSelectionListener.onValueSelected(e, dataSetIndex, h);
        }
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }
}
