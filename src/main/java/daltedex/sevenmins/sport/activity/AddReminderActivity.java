/*
 * Lets the user create or edit one workout reminder and save it to the local database. onCreate
 * binds the views first. loadReminderData then fills the shared reminder field, either from the
 * "reminder" intent extra (edit) or as a new record with defaults (create). Only after that is the
 * same object handed to the list adapter, the time picker and the save button. Every handler
 * changes that one reminder in place, so the save button stores whatever the picker, the program
 * menu and the adapter left in it. Saving needs at least one weekday chosen, schedules alarms for
 * open reminders and closes the screen.
 */
package daltedex.sevenmins.sport.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daltedex.business.bbase;
import com.litesuits.orm.db.assit.QueryBuilder;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.adapter.ReminderAdapter;
import daltedex.sevenmins.sport.alarm.AlarmScheduler;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.ProgrameModel;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.ui.SMListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AddReminderActivity extends BaseActivity
{

    /**
     * Used only for the time picker's starting hour and minute; set once in setupTimePicker.
     */
    private Calendar calendar;
    private LinearLayout timeLayout;
    private TextView timeText;
    private TextView programText;
    private SimpleDateFormat timeFormat;
    /**
     * Comes from the CURRENT_PROGRAM extra; when absent, the first listed program is used instead.
     */
    private String programId;
    private LinearLayout labelLayout;
    private Button deleteButton;
    /**
     * The single object every handler edits; it stays null until loadReminderData assigns it.
     */
    private SMReminder reminder;
    private SMListView reminderList;
    private ReminderAdapter adapter;

    private void setupTitle()
    {
        setToolbarTitle(getResources().getString(R.string.reminder));
    }

    private void setupSaveButton()
    {
        // The icon resource is null, so setRightButton shows the text label rather than an image.
        setRightButton(getResources().getString(R.string.save), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("Reminder_OK_Click", AbTestHelper.getAbtestName());
                // At least one weekday must be set; otherwise nothing is saved and an alert asks
                // for a day.
                if(reminder.isSun()||
                        reminder.isMon()||
                        reminder.isTues()||
                        reminder.isWed()||
                        reminder.isThur()||
                        reminder.isFri()||
                        reminder.isSat()){

                    // One usage event is recorded per selected day, so a Monday and Wednesday
                    // reminder records two day events.
                    if(reminder.isSun())
                    {
                        bbase.usage().record("Reminder_Sun", AbTestHelper.getAbtestName());
                    }
                    if(reminder.isMon())
                    {
                        bbase.usage().record("Reminder_Mon", AbTestHelper.getAbtestName());
                    }
                    if(reminder.isTues())
                    {
                        bbase.usage().record("Reminder_Tues", AbTestHelper.getAbtestName());
                    }
                    if(reminder.isWed())
                    {
                        bbase.usage().record("Reminder_Wed", AbTestHelper.getAbtestName());
                    }
                    if(reminder.isThur())
                    {
                        bbase.usage().record("Reminder_Thur", AbTestHelper.getAbtestName());
                    }
                    if(reminder.isFri())
                    {
                        bbase.usage().record("Reminder_Fri", AbTestHelper.getAbtestName());
                    }
                    if(reminder.isSat())
                    {
                        bbase.usage().record("Reminder_Sat", AbTestHelper.getAbtestName());
                    }


                    SMReminder answerReminder;
                    // Both updateTime and _id at zero means the object was never stored. A
                    // reminder passed in for editing carries a nonzero _id, and the else branch
                    // sets updateTime.
                    if (reminder.getUpdateTime() == 0 && reminder.get_id() == 0) {
                        SMDataHelper.getInstance().getDb().save(reminder);
                        // Read back the newest reminder of this program to get its generated id
                        QueryBuilder<SMReminder> qb = new QueryBuilder<SMReminder>(SMReminder.class)
                                .whereEquals("p_id", reminder.getP_id())
                                .appendOrderDescBy("_id")
                                .limit(0, 1);
                        answerReminder = SMDataHelper.getInstance().getDb().<SMReminder>query(qb)
                                .get(0);
                    } else {
                        // Stamping updateTime before saving keeps later saves of this object on
                        // this branch.
                        reminder.setUpdateTime(System.currentTimeMillis());
                        SMDataHelper.getInstance().getDb().save(reminder);
                        answerReminder = reminder;
                    }

                    // Logs the program id and row id joined by an underscore.
                    bbase.loge(answerReminder.getP_id()+"_"+answerReminder.get_id());

                    //Schedule alarm
                    if (answerReminder != null && answerReminder.isOpen()) {
                        AlarmScheduler.scheduleAlarm(AddReminderActivity.this, answerReminder);
                        AlarmScheduler.scheduleNextAlarm(AddReminderActivity.this, answerReminder);
                    }
                    // The screen closes only on this path; on the missing-day path it stays open
                    // with nothing saved.
                    finish();
                }else{
                    showSelectDayAlert();
                }

            }
        });
    }

    /**
     * Alert with a single OK button whose handler does nothing, so dismissing it returns the user
     * to the unsaved form.
     */
    private void showSelectDayAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.alert_select_day));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.show();
    }

    /**
     * Must run before loadReminderData, which writes into these views.
     */
    private void bindViews()
    {
        timeText = (TextView) this.findViewById(R.id.reminder_time);
        programText = (TextView) this.findViewById(R.id.reminder_program);
        deleteButton = (Button) this.findViewById(R.id.reminder_delete_btn);
        timeLayout = (LinearLayout) this.findViewById(R.id.reminder_time_con);
        labelLayout = (LinearLayout) this.findViewById(R.id.reminder_label);
    }

    private void loadReminderData()
    {
        // 24-hour pattern in the default locale, so 7:05 pm shows as "19:05".
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Intent intent = getIntent();
        programId = intent.getStringExtra("CURRENT_PROGRAM");
        try {
            // A failed cast is only printed; reminder then stays null and the screen treats it as
            // a new reminder.
            reminder = (SMReminder) intent.getSerializableExtra("reminder");
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        List<ProgrameModel> programeList = SMDataHelper.getInstance().getProgrameDatas();


        // Drops a leading "health_report" program so it cannot be picked. subList is a view over
        // the original list, and the menu indices below refer to this trimmed list.
        if(programeList.get(0).get_id().equals("health_report"))
            programeList = programeList.subList(1, programeList.size());

        // With no programs left, none of the setup below runs.
        if (programeList.size() >= 1)
        {
            if (reminder == null)
            {
                reminder = new SMReminder();
                String programName = "";
                try {

                    if (programId != null) {
                        // finish() only asks the activity to close; onCreate still continues with
                        // setupReminderList and the other setup calls after this return.
                        if (programId.equals("health_report"))
                        {
                            // health report reminder is forbidden
                            finish();
                            return ;
                        }
                        // Ids are matched by substring in this order, so an id containing both
                        // "classic" and "hiit" gets the classic name.
                        if(programId.contains("classic")) {
                            programName = getResources().getString(R.string.programe_name_classic_seven_day_challenge);
                            reminder.setP_id(programId);
                        }else if (programId.contains("hiit")){
                            programName = getResources().getString(R.string.programe_name_hiit_seven_day_challenge);
                            reminder.setP_id(programId);
                        }else if (programId.contains("tabata")){
                            programName = getResources().getString(R.string.programe_name_tabata_seven_day_challenge);
                            reminder.setP_id(programId);
                        }else{
                            programName = SMDataHelper.getSMName(programId,  SMDataHelper.SM_NAME_TYPE.PROGRAME_NAME);
                            reminder.setP_id(programId);
                        }

                    }
                    else {
                        // Without a CURRENT_PROGRAM extra, the first remaining program becomes the
                        // default.
                        programName = SMDataHelper.getSMName(programeList.get(0).get_id(),  SMDataHelper.SM_NAME_TYPE.PROGRAME_NAME);
                        reminder.setP_id(programeList.get(0).get_id());
                    }

                }catch(Exception e)
                {
                    // On any exception programName stays empty, so the label shows blank.
                    e.printStackTrace();
                }

                programText.setText(programName);

//				Default setting
                timeText.setText(timeFormat.format(System.currentTimeMillis()));
                reminder.setOpen(true);
                reminder.setCreateTime(System.currentTimeMillis());
                reminder.setNoticeTime(System.currentTimeMillis());
                reminder.setRepeat(true);
            }
            else
            {
                try {

                    String programName = "";
                    // Editing a health_report reminder stops here, leaving the time text, the
                    // delete button and the program menu unset.
                    if (reminder.getP_id().equals("health_report"))
                    {
                        // health report reminder is forbidden
                        return ;
                    }

                    if(reminder.getP_id().contains("classic")) {
                        programName = getResources().getString(R.string.programe_name_classic_seven_day_challenge);
                        programText.setText(programName);
                    }else if (reminder.getP_id().contains("hiit")){
                        programName = getResources().getString(R.string.programe_name_hiit_seven_day_challenge);
                        programText.setText(programName);
                    }else if (reminder.getP_id().contains("tabata")){
                        programName = getResources().getString(R.string.programe_name_tabata_seven_day_challenge);
                        programText.setText(programName);
                    }else{
                        programName = SMDataHelper.getSMName(reminder.getP_id(),  SMDataHelper.SM_NAME_TYPE.PROGRAME_NAME);
                        programText.setText(programName);
                    }

                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                // Shows only the hour and minute of the stored epoch value.
                timeText.setText(timeFormat.format(reminder.getNoticeTime()));
                deleteButton.setVisibility(View.VISIBLE);
                // The alarm is cancelled before the row is deleted, both using the same reminder
                // object. The screen then closes without saving.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bbase.usage().record("Reminder_Delete_Click", AbTestHelper.getAbtestName());
                        AlarmScheduler.cancelAlarm(AddReminderActivity.this, reminder);
                        SMDataHelper.getInstance().getDb().delete(reminder);
                        finish();
                    }
                });
            }

            // A final copy lets the anonymous listener capture the possibly trimmed list.
            final List<ProgrameModel> programs = programeList;
            labelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bbase.usage().record("Reminder_Label_Click", AbTestHelper.getAbtestName());
                    PopupMenu popup = new PopupMenu(getActivity(), labelLayout);
                    Menu menu = popup.getMenu();
                    // Each program's item id and order equal its index in programs, so
                    // onMenuItemClick maps item id 2 back to programs.get(2).
                    int i = 0;
                    for (ProgrameModel programModel : programs) {
                        String programeName = "";
                        try {
                            programeName = SMDataHelper.getSMName(programModel.get_id(), SMDataHelper.SM_NAME_TYPE.PROGRAME_NAME);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        menu.add(Menu.NONE, i, i, programeName);
                        i++;
                    }

                    // Items from the reminder_action menu resource are added after the program
                    // entries.
                    getMenuInflater().inflate(R.menu.reminder_action, menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            bbase.loge(item.toString());
                            programText.setText(item.toString());
                            // Only p_id changes here; nothing is stored until Save.
                            reminder.setP_id(programs.get(item.getItemId()).get_id());
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        }
    }
    private void setupTimePicker()
    {
        // onTimeSet never updates calendar, so the picker always opens at the hour and minute
        // current when the screen was set up.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("Reminder_Time_Click", AbTestHelper.getAbtestName());
                TimePickerDialog timePicker = new TimePickerDialog(v.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timeView, int hourOfDay, int minute) {
                        // Starts from today's date and the current time, so only the fields set
                        // below change; milliseconds are not cleared. Picking 07:30 at
                        // 15:10:42.123 gives today at 07:30:00.123.
                        Calendar newCal = Calendar.getInstance();

                        newCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        newCal.set(Calendar.MINUTE, minute);
                        newCal.set(Calendar.SECOND, 0);
                        timeText.setText(timeFormat.format(newCal.getTime()));

                        // The epoch milliseconds of that moment become noticeTime, which the alarm
                        // scheduler receives on save.
                        reminder.setNoticeTime(newCal.getTime().getTime());
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                timePicker.show();
            }
        });
    }
    private void setupReminderList()
    {
        reminderList = (SMListView) findViewById(R.id.list);
        reminderList.setFocusable(false);
        // The adapter holds the same reminder instance the save handler reads, so loadReminderData
        // must have run first.
        adapter = new ReminderAdapter(AddReminderActivity.this, reminder);
        reminderList.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.add_reminder_new;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.NORMAL_BACK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the navigation listener set in BaseActivity with the same back behaviour plus a
        // usage event.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bbase.usage().record("Reminder_Back_Click", AbTestHelper.getAbtestName());
                    FragmentManager manager = getSupportFragmentManager();
                    if (manager != null && manager.getBackStackEntryCount() > 0) {
                        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        finish();
                    }
                }
            });
        }

        // Order matters: views before data, and data before the adapter that needs the reminder.
        bindViews();
        loadReminderData();
        setupReminderList();
        setupTimePicker();

        setupSaveButton();
        setupTitle();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // The page-view event is recorded on every resume, including on return from another
        // screen; the UV event goes through cRecordByDay.
        bbase.usage().record("Reminder_Activity_PV", AbTestHelper.getAbtestName());
        UsageCommon.cRecordByDay("Reminder_Activity_UV");
    }

}
