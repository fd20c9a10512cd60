/*
 * Runs a two-step onboarding inside one layout, switching between a program list panel and a
 * reminder time panel by visibility. showProgramList fills the RecyclerView and stores a selected
 * program id. Next passes that id to showReminderPicker, where a time dialog writes the hour and
 * minute into four digit views. OK turns those digits into an "HH:MM" string, saveReminder stores
 * a repeating reminder and schedules its alarm, and the guide preferences are set before
 * MainActivity opens. Back from the time panel returns to the list and keeps the existing adapter.
 */
package daltedex.sevenmins.sport.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.adapter.ProgramListAdapter;
import daltedex.sevenmins.sport.alarm.AlarmScheduler;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.ProgrameModel;
import daltedex.sevenmins.sport.database.reminder.SMReminder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class GuideActivity extends BaseActivity {

    private Button nextButton;

    private ProgramListAdapter programAdapter;
    /**
     * Read when Next is clicked. It is set when a new adapter is built and through
     * setSelectedProgramId.
     */
    private String selectedProgramId;
    private LinearLayout listLayout;
    private LinearLayout reminderLayout;
    private LinearLayout contentLayout;

    /**
     * Turns "HH:MM" into the next matching time. For example, at 21:30 the value "20:00" gives
     * today 20:00, which has already passed, so the reminder lands at tomorrow 20:00. Seconds and
     * milliseconds are not reset, so the notice time keeps those of the current moment.
     */
    private void saveReminder(String time, String programId) {
        String[] timeItem = time.split(":");

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());

        long current = System.currentTimeMillis();
        mCalendar.setTimeInMillis(System.currentTimeMillis());

        // split never returns null, so only the length check matters: a string without exactly one
        // colon falls back to 20:00, while two parts that are not digits still throw
        // NumberFormatException.
        if (timeItem == null || timeItem.length != 2) {
            timeItem = new String[]{"20", "00"};
        }

        mCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeItem[0]));
        mCalendar.set(Calendar.MINUTE, Integer.valueOf(timeItem[1]));

        long reminderTime = mCalendar.getTimeInMillis();

        // a time already passed today is moved to tomorrow
        if (current > reminderTime) {
            mCalendar.add(Calendar.DATE, 1);
        }

        // The reminder repeats, starts open and is tied to the chosen program, and it is saved to
        // the database before the alarm is scheduled.
        SMReminder reminder = new SMReminder();
        reminder.setRepeat(true);
        reminder.setOpen(true);
        reminder.setUpdateTime(System.currentTimeMillis());
        reminder.setNoticeTime(mCalendar.getTimeInMillis());
        reminder.setCreateTime(System.currentTimeMillis());
        reminder.setP_id(programId);
        SMDataHelper.getInstance().getDb().save(reminder);

        AlarmScheduler.schedule(getActivity(), reminder);
        AlarmScheduler.reschedule(getActivity(), reminder);
    }

    /**
     * With refresh false and an adapter already in place, the adapter is reused, so the row picked
     * before opening the time panel is still marked after Back.
     */
    private void showProgramList(boolean refresh) {
        listLayout.setVisibility(View.VISIBLE);
        reminderLayout.setVisibility(View.GONE);

        RecyclerView programList = (RecyclerView) findViewById(R.id.guide_program_recyclerview);
        ArrayList<ProgrameModel> programes = SMDataHelper.getInstance().getProgrameDatas();

        programList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A zero change duration makes changed rows, such as a moved selection, redraw at once
        // without the cross-fade animation.
        programList.getItemAnimator().setChangeDuration(0);

        if (refresh || programAdapter == null) {
            // The adapter shows every program except the first. get(1) below needs at least two
            // programs, or it throws IndexOutOfBoundsException.
            programAdapter = new ProgramListAdapter(this, programes.subList(1, programes.size()));
            // A new adapter marks the first listed program; a reused one keeps its marked row.
            selectedProgramId = programes.get(1).get_id();
        }

        programList.setAdapter(programAdapter);

        // The listener reads the selected id at click time, so choices made after this call are
        // honoured.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReminderPicker(getSelectedProgramId());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guide;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.FULL_PAGE;
    }

    /**
     * Swaps the list panel for the time panel and wires its clock and OK buttons for programId.
     */
    public void showReminderPicker(String programId) {
        bbase.usage().record("Guide_Reminder_Show_PV", AbTestHelper.getAbtestName());
        UsageCommon.cRecordByDay("Guide_Reminder_Show_UV");

        reminderLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);

        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        LinearLayout okButton = (LinearLayout) findViewById(R.id.btn_ok);
        LinearLayout clockTimeLayout = (LinearLayout) findViewById(R.id.clock_time);
        final TextView hourTens = (TextView) findViewById(R.id.tv_hour0);
        final TextView hourOnes = (TextView) findViewById(R.id.tv_hour1);
        final TextView minTens = (TextView) findViewById(R.id.tv_min0);
        final TextView minOnes = (TextView) findViewById(R.id.tv_min1);
        //default value
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // The dialog always opens at the time this panel was shown, not at the last time the user
        // picked.
        final int hour = mCalendar.get(mCalendar.HOUR_OF_DAY);
        final int minute = mCalendar.get(mCalendar.MINUTE);

        clockTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("Guide_Clock_Time_Click", AbTestHelper.getAbtestName());
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Each value is split into tens and ones; 9:05 becomes "0", "9", "0" and
                        // "5".
                        hourTens.setText(hourOfDay / 10 + "");
                        hourOnes.setText(hourOfDay % 10 + "");
                        minTens.setText(minute / 10 + "");
                        minOnes.setText(minute % 10 + "");
                    }
                }, hour, minute, DateFormat.is24HourFormat(getActivity())).show();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("Guide_OK_Click", AbTestHelper.getAbtestName());

                // Joins the digits into a string such as "09:05", which saveReminder splits at the
                // colon.
                String reminderTime = hourTens.getText().toString() + hourOnes.getText().toString() + ":" + minTens.getText().toString() + minOnes.getText().toString();
                saveReminder(reminderTime, programId);

                // These flags mark the guide as done, so they are written only after the reminder
                // has been saved.
                SharePreUtils.getInstance().putBoolean("GUIDE_CARD_HEADER_SHOW", true);
                SharePreUtils.getInstance().putBoolean("NEED_SHOW_GUIDE", false);

                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing the guide means Back from MainActivity does not return to it.
                finish();
            }
        });
    }

    public void setSelectedProgramId(String programId) {
        this.selectedProgramId = programId;
    }

    public String getSelectedProgramId() {
        return selectedProgramId;
    }

    @Override
    public void onBackPressed() {
        // On the time panel, Back returns to the list with refresh false, keeping the adapter and
        // the selection; on the list, Back leaves normally.
        if (listLayout.getVisibility() != View.VISIBLE) {
            bbase.usage().record("Guide_Reminder_Back_Click", AbTestHelper.getAbtestName());
            showProgramList(false);
        } else {
            bbase.usage().record("Guide_List_Back_Click", AbTestHelper.getAbtestName());
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLayout = (LinearLayout) findViewById(R.id.guide_content);
        listLayout = (LinearLayout) findViewById(R.id.guide_list);
        reminderLayout = (LinearLayout) findViewById(R.id.guide_reminder);

        nextButton = (Button) findViewById(R.id.next);

        // refresh true builds a new adapter, so the first listed program starts out selected.
        showProgramList(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded on every resume, including a return from the time dialog or from another app.
        bbase.usage().record("Guide_List_Show_PV", AbTestHelper.getAbtestName());
        UsageCommon.cRecordByDay("Guide_List_Show_UV");
    }

}
