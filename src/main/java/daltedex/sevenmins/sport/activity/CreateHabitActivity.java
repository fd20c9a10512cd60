/*
 * Lets the user edit one habit reminder passed in the intent, showing its time through a 24-hour
 * picker and its seven weekdays as checkboxes. Changes are kept in the reminder object itself. A
 * time change is written into it at once, while day changes are copied in only on Save. Save also
 * stamps the update time and hands the reminder to HabitViewModel to add or update it before the
 * screen closes.
 */
package daltedex.sevenmins.sport.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.presenter.HabitViewModel;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Edits one habit reminder's time and weekdays; Save adds it (MODE_ADD) or updates it (MODE_EDIT)
 * through HabitViewModel, which also keeps its alarm in step.
 */
public class CreateHabitActivity extends BaseActivity {
    public static final int MODE_ADD = 1;
    public static final int MODE_EDIT = 2;
    private static final String EXTRA_REMINDER = "EXTRA_REMINDER";
    private static final String EXTRA_MODE = "EXTRA_MODE";

    private SMReminder reminder;
    private TextView timeText;
    /**
     * One box per weekday, from index 0 for Sunday to index 6 for Saturday, in the same order as
     * the days array and the save handler.
     */
    private final CheckBox[] dayBoxes = new CheckBox[7];

    public static void startWithReminder(Activity activity, SMReminder reminder, int mode) {
        Intent intent = new Intent(activity, CreateHabitActivity.class);
        intent.putExtra(EXTRA_REMINDER, reminder);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_habit;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.NORMAL_BACK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reminder extra is required, because the title line below reads it straight away.
        reminder = (SMReminder) getIntent().getSerializableExtra(EXTRA_REMINDER);
        // A missing mode counts as adding.
        final boolean add = getIntent().getIntExtra(EXTRA_MODE, MODE_ADD) == MODE_ADD;
        final HabitViewModel viewModel = ViewModelProviders.of(this).get(HabitViewModel.class);
        setToolbarTitle(SMDataHelper.getStringResource(reminder.getP_id().toLowerCase()));

        timeText = (TextView) findViewById(R.id.create_habit_time);
        showTime();
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // The picker opens on the reminder's current hour and minute.
                c.setTimeInMillis(reminder.getNoticeTime());
                new TimePickerDialog(CreateHabitActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar picked = Calendar.getInstance();
                        // The new time keeps today's date and takes only the picked hour and
                        // minute, with seconds zeroed; picking 7 and 30 stores today at 07:30.
                        picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        picked.set(Calendar.MINUTE, minute);
                        picked.set(Calendar.SECOND, 0);
                        reminder.setNoticeTime(picked.getTimeInMillis());
                        showTime();
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
            }
        });

        // Sunday first, as SMReminder stores its days
        boolean[] days = {reminder.isSun(), reminder.isMon(), reminder.isTues(), reminder.isWed(),
                reminder.isThur(), reminder.isFri(), reminder.isSat()};
        // Short weekday names are indexed by Calendar day constants, so element 0 is unused, and
        // Sunday + i gives Sunday for i = 0 through Saturday for i = 6.
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        LinearLayout dayContainer = (LinearLayout) findViewById(R.id.create_habit_days);
        for (int i = 0; i < 7; i++) {
            dayBoxes[i] = new CheckBox(this);
            dayBoxes[i].setText(names[Calendar.SUNDAY + i]);
            dayBoxes[i].setChecked(days[i]);
            dayContainer.addView(dayBoxes[i]);
        }

        // Nothing is stored until Save; the checkbox states are copied into the reminder only
        // here.
        setRightButton(getString(R.string.save), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reminder.setSun(dayBoxes[0].isChecked());
                reminder.setMon(dayBoxes[1].isChecked());
                reminder.setTues(dayBoxes[2].isChecked());
                reminder.setWed(dayBoxes[3].isChecked());
                reminder.setThur(dayBoxes[4].isChecked());
                reminder.setFri(dayBoxes[5].isChecked());
                reminder.setSat(dayBoxes[6].isChecked());
                // The update time is stamped before the view model call so that it is saved with
                // the reminder.
                reminder.setUpdateTime(System.currentTimeMillis());
                if (add) {
                    // The screen closes once the add emits the new id, or once the update emits
                    // its row count.
                    viewModel.addReminder(reminder).subscribe(id -> finish());
                } else {
                    viewModel.updateReminder(reminder).subscribe(count -> finish());
                }
            }
        });
    }

    private void showTime() {
        // Formats the stored time with the reminder's hour-minute format; it is called at start
        // and after each pick.
        timeText.setText(SMReminder.getDateFormatHourMin().format(reminder.getNoticeTime()));
    }
}
