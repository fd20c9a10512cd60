/*
 * Fills this WeekBar with the english_week_bar layout and hands out its week_bar_line view.
 */
package daltedex.sevenmins.sport.ui.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import daltedex.sevenmins.sport.R;

/**
 * 英文周栏
 */
public class EnglishWeekBar extends WeekBar {
    public EnglishWeekBar(Context context) {
        super(context);

        // With a root and attachToRoot true, inflate adds the layout to this bar and returns the
        // bar itself.
        weekBarView = LayoutInflater.from(context).inflate(R.layout.english_week_bar, this, true);
    }

    private View weekBarView;

    @Override
    View getWeekBarLine() {
        return weekBarView.findViewById(R.id.week_bar_line);
    }
}
