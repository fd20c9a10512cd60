/*
 * Fills a grid from an array of per-day workout counts, one cell per entry. A cell's position
 * picks both its label and its count, and a count above zero picks the done mark. The highlighted
 * cell comes from today's Calendar day of the week, so the array is read as starting on Sunday.
 */
package daltedex.sevenmins.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;

import java.util.Calendar;

/**
 * The home header's week grid: one cell per weekday, Sunday first, marked when that day has
 * workouts; today's label is highlighted.
 */
public class WeekAdapter extends BaseAdapter {

    private static final int[] DAY_NAMES = {R.string.sun, R.string.mon, R.string.tue, R.string.wed,
            R.string.thu, R.string.fri, R.string.sat};

    private Context context;
    private int[] counts;

    public WeekAdapter(Context context, int[] counts) {
        this.context = context;
        this.counts = counts;
    }

    @Override
    public int getCount() {
        return counts.length;
    }

    @Override
    public Object getItem(int position) {
        return counts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_week_day, parent, false);
        }
        TextView dayView = (TextView) convertView.findViewById(R.id.week_day_name);
        ImageView markView = (ImageView) convertView.findViewById(R.id.week_day_mark);
        // The modulo lets arrays longer than seven wrap their labels, for example position 8 shows
        // Monday.
        dayView.setText(DAY_NAMES[position % 7]);
        // Calendar gives 1 for Sunday through 7 for Saturday; minus one matches positions 0 to 6,
        // so a Wednesday highlights position 3, and positions past 6 are never highlighted.
        boolean today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 == position;
        dayView.setSelected(today);
        // Zero or negative counts show the empty mark.
        markView.setImageResource(counts[position] > 0 ? R.drawable.week_day_done : R.drawable.week_day_empty);
        return convertView;
    }
}
