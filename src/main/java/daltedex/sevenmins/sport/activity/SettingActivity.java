/*
 * Shows the settings screen: a list of stored reminders framed by a header and a footer that holds
 * the feedback, rate and hidden test entries, plus share and add-reminder buttons. onCreate wires
 * the toolbar, views, adapter and listeners in that order. onResume reloads reminders from the
 * database, so changes made in AddReminderActivity appear on return. A click opens a reminder for
 * editing; a long click offers deletion, which cancels its alarm, deletes the row and updates the
 * list. When started with NEED_REFRESH it broadcasts the action MainActivity listens for.
 */
package daltedex.sevenmins.sport.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.business.func.rate.RateManger;
import com.daltedex.business.utils.SharePreUtils;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.adapter.ReminderListAdapter;
import daltedex.sevenmins.sport.alarm.AlarmScheduler;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.utils.FeedbackMailer;
import daltedex.sevenmins.sport.utils.ShareUtils;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity {
    private ReminderListAdapter reminderAdapter;
    /**
     * Rows shown by the list, in the order the database query returns them. Replaced on each
     * resume and indexed by list position minus one because of the header.
     */
    private ArrayList<SMReminder> reminders;
    private ListView reminderList;
    private LinearLayout rateItem;
    private LinearLayout feedbackItem;
    private LinearLayout shareItem;
    private TextView versionText;
    private LinearLayout testItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me_layout;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.NORMAL_BACK;
    }

    @Override
    protected void onCreate(Bundle args) {
        super.onCreate(args);

        showTitle();

        // toolbar comes from BaseActivity and may be null. Back pops every fragment on the back
        // stack in one step if any exist; otherwise it closes the screen.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bbase.usage().record("Setting_Back_Click", AbTestHelper.getAbtestName());
                    FragmentManager fm = getSupportFragmentManager();
                    if (fm != null && fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        finish();
                    }
                }
            });
        }

        // initViews must come first: setupAdapter needs reminderList, and bindListeners needs the
        // views it finds.
        initViews();
        setupAdapter();
        bindListeners();

        // When asked, sends the broadcast whose receiver in MainActivity refreshes the workout
        // fragment.
        if (getIntent().getBooleanExtra("NEED_REFRESH", false)) {
            Intent intent = new Intent();
            intent.setAction("REFRESH_FRAGMENT_BROADCAST");
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        bbase.usage().record("Setting_Activity_PV", AbTestHelper.getAbtestName());
        UsageCommon.cRecordByDay("Setting_Activity_UV");
        // Re-queries on every resume. reminderAdapter must already exist, which setupAdapter in
        // onCreate ensures.
        reloadReminders();
    }

    private void initViews() {
        // Inflated without a parent and attached as the list's footer and header, so entries
        // inside the footer are looked up on the inflated view rather than through the activity.
        View bottom = LayoutInflater.from(this).inflate(R.layout.fragment_me_bottom, null);
        View header = LayoutInflater.from(this).inflate(R.layout.fragment_me_header, null);
        reminderList = (ListView) findViewById(R.id.reminder_container);
        reminderList.addFooterView(bottom);
        reminderList.addHeaderView(header);
        shareItem = (LinearLayout) findViewById(R.id.share);
        versionText = (TextView) findViewById(R.id.version);
        versionText.setText("1.1.2");
        feedbackItem = (LinearLayout) bottom.findViewById(R.id.feedback);
        rateItem = (LinearLayout) bottom.findViewById(R.id.rate_us);
        testItem = (LinearLayout) bottom.findViewById(R.id.test);
        // The test entry is hidden, so its click listener is reachable only if this visibility
        // changes.
        testItem.setVisibility(View.GONE);
    }

    private void bindListeners() {
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("Base_Feedback_Click", AbTestHelper.getAbtestName());
                FeedbackMailer.showFeedbackEmail(v.getContext());
            }
        });

        rateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("Base_Rate_Click", AbTestHelper.getAbtestName());
                bbase.rate().setShortTitle(getString(R.string.app_name));
                bbase.rate().setOnRateClickListener(new RateManger.onRateClickListener() {
                    @Override
                    public void onRateClick(int which) {
                        SharePreUtils.getInstance().putBoolean("NEED_TO_RATE", true);
                    }
                });
                bbase.rate().showRateDialog(getActivity(), "feedback@mail.example");
                SharePreUtils.getInstance().putLong("LAST_SHOW_RATE_US", System.currentTimeMillis());
            }
        });

        testItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, TestActivity.class).setAction("action_seven_fit_test"));
            }
        });

        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("Setting_Share_Click", AbTestHelper.getAbtestName());
                shareApp();
            }
        });

        reminderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bbase.usage().record("Setting_Reminder_Item_Click", AbTestHelper.getAbtestName());
                // position 0 is the header view
                if (position >= 1 && reminders.size() >= position) {
                    // Reached only for reminder rows. With 3 reminders, positions 1 to 3 become
                    // indices 0 to 2, and the footer at position 4 fails the size check.
                    SMReminder reminder = reminders.get(position - 1);
                    Intent intent = new Intent(getActivity(), AddReminderActivity.class);
                    // Passes the reminder object itself as an extra, which requires SMReminder to
                    // be Serializable or Parcelable.
                    intent.putExtra("reminder", reminder);
                    SettingActivity.this.startActivity(intent);
                }
            }
        });

        reminderList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                bbase.usage().record("Setting_Reminder_Long_Click", AbTestHelper.getAbtestName());
                // Uses the same offset and footer check as the click. Returning true consumes the
                // long press, so the normal click does not also fire.
                if (position >= 1 && reminders.size() >= position) {
                    showDeleteReminderDialog(position - 1);
                }
                return true;
            }
        });

        findViewById(R.id.add_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("Setting_Reminder_Add_Click", AbTestHelper.getAbtestName());
                Intent intent = new Intent(getActivity(), AddReminderActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setupAdapter() {
        // The query result becomes both the field and the adapter's data.
        reminders = SMDataHelper.getInstance().getDb().query(SMReminder.class);
        reminderAdapter = new ReminderListAdapter(this, R.layout.reminder_item, reminders);
        reminderList.setAdapter(reminderAdapter);
    }

    /**
     * position is an index into reminders, fixed when the dialog opens.
     */
    private void showDeleteReminderDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.dialog_cancel_reminder_title));

        builder.setPositiveButton(getResources().getString(R.string.dialog_cancel_reminder_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bbase.usage().record("Dialog_DelR_Delete_Click", AbTestHelper.getAbtestName());
                        SMReminder reminder = reminders.get(position);
                        // Cancels the alarm before the row is deleted. The in-memory list and the
                        // adapter are then updated, so the row disappears without another query.
                        AlarmScheduler.cancelAlarm(SettingActivity.this, reminder);
                        SMDataHelper.getInstance().getDb().delete(reminder);
                        reminders.remove(position);
                        reminderAdapter.notifyDataSetChanged();

                    }
                });
        builder.setNegativeButton(R.string.dialog_cancel_reminder_cancle,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bbase.usage().record("Dialog_DelR_Cancel_Click", AbTestHelper.getAbtestName());
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // getButton returns the buttons only after show(), so the colors are applied afterwards.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_text));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_text));

        bbase.usage().record("Dialog_DelR_Show", AbTestHelper.getAbtestName());
    }

    private void shareApp() {
        ShareUtils.share(getResources().getString(R.string.app_share));
    }

    private void showTitle() {
        setToolbarTitle(getResources().getString(R.string.settings));
    }

    private void reloadReminders() {
        reminders = SMDataHelper.getInstance().getDb().query(SMReminder.class);
        // Replaces the field as well, so the click handlers, which read reminders, index the same
        // list handed to the adapter.
        reminderAdapter.setReminders(reminders);
    }

}
