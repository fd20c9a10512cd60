/*
 * Backs a list of seven rows, one per weekday, and every row reads and writes the single
 * SMReminder passed in. Position maps to the day through isDayOn and setDayOn, from 0 for Sunday
 * to 6 for Saturday, and the same order indexes DAY_NAMES. Changes go straight into the reminder
 * object, and nothing here saves it.
 */
package daltedex.sevenmins.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.reminder.SMReminder;

/**
 * The weekday rows of the reminder editor: each row toggles one day of the given reminder in
 * place (Sunday first).
 */
public class ReminderAdapter extends BaseAdapter {

    /**
     * The index is the row position, Sunday at 0.
     */
    private static final int[] DAY_NAMES = {R.string.sun, R.string.mon, R.string.tue, R.string.wed,
            R.string.thu, R.string.fri, R.string.sat};

    private Context context;
    private SMReminder reminder;

    public ReminderAdapter(Context context, SMReminder reminder) {
        this.context = context;
        this.reminder = reminder;
    }

    @Override
    public int getCount() {
        return DAY_NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is a Boolean telling whether that day is enabled.
        return isDayOn(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reminder_day, parent, false);
        }
        TextView dayView = (TextView) convertView.findViewById(R.id.reminder_day_name);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.reminder_day_check);
        dayView.setText(DAY_NAMES[position]);
        checkBox.setChecked(isDayOn(position));
        // The listener is reset on every bind with the current position, so a recycled row toggles
        // its new day and not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day is flipped in the reminder, then the box is set from the stored value;
                // for example, a Tuesday that was off becomes on and its box checked.
                setDayOn(position, !isDayOn(position));
                checkBox.setChecked(isDayOn(position));
            }
        });
        return convertView;
    }

    private boolean isDayOn(int day) {
        switch (day) {
            case 0: return reminder.isSun();
            case 1: return reminder.isMon();
            case 2: return reminder.isTues();
            case 3: return reminder.isWed();
            case 4: return reminder.isThur();
            case 5: return reminder.isFri();
            // default covers position 6 and any other value, all treated as Saturday.
            default: return reminder.isSat();
        }
    }

    private void setDayOn(int day, boolean on) {
        switch (day) {
            case 0: reminder.setSun(on); break;
            case 1: reminder.setMon(on); break;
            case 2: reminder.setTues(on); break;
            case 3: reminder.setWed(on); break;
            case 4: reminder.setThur(on); break;
            case 5: reminder.setFri(on); break;
            default: reminder.setSat(on); break;
        }
    }
}
