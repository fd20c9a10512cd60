/*
 * Shows each stored reminder as a ListView row with its time, program name and weekdays, plus a
 * switch that turns it on or off. getView reuses rows through a tag holder and rebinds the switch
 * without firing the old listener. On a toggle, it updates the reminder, sets or cancels its alarm
 * through AlarmScheduler, and saves it through SMDataHelper.
 */
package daltedex.sevenmins.sport.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.alarm.AlarmScheduler;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.database.reminder.SMReminder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReminderListAdapter extends ArrayAdapter {

    private LayoutInflater inflater = null;
    /**
     * The list actually shown: getCount and getItem read this field, not the list held by
     * ArrayAdapter, so setReminders changes the rows without touching that one.
     */
    private List<SMReminder> reminders;
    private Context context;
    /**
     * Caches the three views of a row and is stored as the row's tag, so a recycled row skips the
     * view lookups.
     */
    private static class ReminderHolder {
        private TextView timeView;
        private TextView programView;
        private SwitchCompat switchView;
    }

    public ReminderListAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        reminders = objects;
        this.context = context;

    }

    /**
     * Replaces the shown list and redraws; the new list is kept as given, not copied.
     */
    public void setReminders(ArrayList<SMReminder> reminders) {
        this.reminders = reminders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reminders.size();
    }

    @Override
    public Object getItem(int position) {
        return reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ReminderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.reminder_item, null);
            holder = new ReminderHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.time_info);
            holder.programView = (TextView) convertView.findViewById(R.id.program_info);
            holder.switchView = (SwitchCompat) convertView.findViewById(R.id.switch_btn);
            convertView.setTag(holder);
        } else {
            holder = (ReminderHolder) convertView.getTag();
        }
        final SMReminder reminder = reminders.get(position);
        // A recycled row still has the previous reminder's listener; drop it before setting the
        // state so that reminder is not toggled.
        holder.switchView.setOnCheckedChangeListener(null);
        if(reminder.isOpen()){
            holder.switchView.setChecked(true);
        }else{
            holder.switchView.setChecked(false);
        }
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The reminder's open flag and its alarm change together, and the reminder is then
                // written through the database helper.
                bbase.usage().record("Setting_Reminder_Switch_Click", AbTestHelper.getAbtestName());
                if (isChecked) {
                    reminder.setOpen(true);
                    AlarmScheduler.setAlarm(getContext(), reminder);
                }else{
                    reminder.setOpen(false);
                    AlarmScheduler.cancelAlarm(getContext(), reminder);
                }
                SMDataHelper.getInstance().getDb().save(reminder);
            }
        });
        // The time is shown as 24-hour hours and minutes.
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        holder.timeView.setText(sf.format(reminder.getNoticeTime()));
        // Days are listed from Sunday to Saturday, each followed by a space except Saturday.
        // Example: a reminder on Monday and Saturday gives the mon string, a space, then the sat
        // string, while one on Monday only keeps a trailing space.
        StringBuilder sb = new StringBuilder();
        if (reminder.isSun()) {
            sb.append(context.getResources().getString(R.string.sun) + " ");
        }
        if (reminder.isMon()) {
            sb.append(context.getResources().getString(R.string.mon) + " ");
        }
        if (reminder.isTues()) {
            sb.append(context.getResources().getString(R.string.tue) + " ");
        }
        if (reminder.isWed()) {
            sb.append(context.getResources().getString(R.string.wed) + " ");
        }
        if (reminder.isThur()) {
            sb.append(context.getResources().getString(R.string.thu) + " ");
        }
        if (reminder.isFri()) {
            sb.append(context.getResources().getString(R.string.fri) + " ");
        }
        if (reminder.isSat()) {
            sb.append(context.getResources().getString(R.string.sat));
        }

        String p_name = "";
        try {
            String p_programid = reminder.getP_id();
            // The three built-in programs match by substring, checked in the order classic, hiit,
            // tabata, and use fixed challenge names; other ids are looked up. Any exception,
            // including one from a null id, leaves the name empty.
            if (p_programid.contains("classic")) {
                p_name = context.getResources().getString(R.string.programe_name_classic_seven_day_challenge);
            } else if (p_programid.contains("hiit")) {
                p_name = context.getResources().getString(R.string.programe_name_hiit_seven_day_challenge);
            } else if (p_programid.contains("tabata")) {
                p_name = context.getResources().getString(R.string.programe_name_tabata_seven_day_challenge);
            } else {
                p_name = SMDataHelper.getSMName(p_programid, SMDataHelper.SM_NAME_TYPE.PROGRAME_NAME);
            }
        } catch (Exception e) {
            e.printStackTrace();
            p_name = "";
        }
        // Example: with an empty name, the row text is a comma and a space followed by the days.
        holder.programView.setText(p_name+", "+ sb.toString());


        return convertView;

    }

}
