/*
 * Draws one column per Column entry across the full width, each scaled against the largest value
 * (at least 1), filled with a vertical green gradient, with its value above and its label below. A
 * tap that ends over a column's slot sends that slot's index to the listener, then performClick
 * runs. setColumeData redraws; release clears data and listener without a redraw.
 */
package com.daltedex.coostep.customviews.chartview.histogram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Column chart with gradient columns, a value above and a label below each; a tap on a column
 * reports its index.
 */
public class LGColumeGradientView extends View {

    public interface OnColumnClickListener {
        void onColumnClick(int index);
    }

    public static class Column {
        final String label;
        final float value;

        public Column(String label, float value) {
            this.label = label;
            this.value = value;
        }
    }

    private final Paint columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<Column> columns = new ArrayList<>();
    /**
     * Chooses whole-number or one-decimal display of each value.
     */
    private boolean integer;
    private OnColumnClickListener listener;

    public LGColumeGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Values are shown without decimals when true. */
    public void setInterger(boolean integer) {
        this.integer = integer;
    }

    public void setOnColumnClickListener(OnColumnClickListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setColumeData(ArrayList data) {
        // The list is used as given, not copied; null becomes an empty list, so onDraw returns
        // early.
        columns = data == null ? new ArrayList<>() : (ArrayList<Column>) data;
        invalidate();
    }

    public void release() {
        listener = null;
        columns = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (columns.isEmpty()) {
            return;
        }
        // Starting at 1 keeps the divisor positive even when every value is 0 or less; bars then
        // scale against 1.
        float max = 1;
        for (Column column : columns) {
            max = Math.max(max, column.value);
        }
        // Each column owns an equal slot and its bar fills the middle half; example: width 400
        // with 4 columns gives 100 px slots, the first bar from 25 to 75.
        float width = getWidth() / (float) columns.size();
        float textHeight = textPaint.getTextSize() * 1.5f;
        // One text line of 1.5 times the text size is reserved at the top for values and at the
        // bottom for labels.
        float chartHeight = getHeight() - 2 * textHeight;
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            float left = i * width + width / 4;
            float right = left + width / 2;
            // Example: value 50 of max 200 with chart height 300 puts the top at textHeight + 225,
            // a bar 75 px tall.
            float top = textHeight + chartHeight * (1 - column.value / max);
            float bottom = textHeight + chartHeight;
            // A new gradient per column, so each bar runs the full colour range from its own top
            // down to the chart base.
            columnPaint.setShader(new LinearGradient(0, top, 0, bottom,
                    Color.parseColor("#caff70"), Color.parseColor("#3ecf8e"), Shader.TileMode.CLAMP));
            canvas.drawRect(left, top, right, bottom, columnPaint);
            String value = integer ? String.valueOf((int) column.value) : String.format(Locale.getDefault(), "%.1f", column.value);
            // left + width / 4 is the slot centre, where the CENTER text alignment places the
            // text.
            canvas.drawText(value, left + width / 4, top - textHeight / 4, textPaint);
            canvas.drawText(column.label, left + width / 4, getHeight() - textHeight / 4, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !columns.isEmpty() && getWidth() > 0) {
            // Same slot arithmetic as onDraw: x 250 in a 400 px view of 4 columns gives 250 / 100
            // = 2.5, index 2.
            int index = (int) (event.getX() / (getWidth() / (float) columns.size()));
            if (listener != null && index >= 0 && index < columns.size()) {
                listener.onColumnClick(index);
            }
            performClick();
        }
        // Returning true for every event, ACTION_DOWN included, keeps the gesture coming until
        // ACTION_UP.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
