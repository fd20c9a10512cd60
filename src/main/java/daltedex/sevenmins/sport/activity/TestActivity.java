/*
 * Debug screen that stays open only when launched with the action checked in onCreate, and each
 * onResume rewrites three text views with build details, stored unlock-screen interstitial stats
 * and the channel URL. The public methods that take a View act on button presses. They flip the
 * debug flag in bbase and the ad SDK, time an ad priority check, store a forced A/B group,
 * broadcast a referrer change and list remote switch states. writeDataToDb inserts workout records
 * through SMDataHelper and then sends two refresh broadcasts; CHALLENGE_NEED_REFRESH is the one
 * ThirtyDaysActivity's receiver reloads on.
 */
package daltedex.sevenmins.sport.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.business.base.BBaseUrlHelper;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.mobutils.android.mediation.sdk.AdManager;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.AdPriorityChecker;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.AbstractModels;
import daltedex.sevenmins.sport.model.ProgrameModel;
import daltedex.sevenmins.sport.model.SMRecord;
import daltedex.sevenmins.sport.utils.RemoteSwitchConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class TestActivity extends AppCompatActivity {

    /**
     * Local copy of the debug switch; it starts false on each new activity instance, so the first
     * press always turns debug on in bbase and AdManager, whatever they held before.
     */
    private boolean debugEnabled = false;

    /**
     * Renders epoch milliseconds as date plus time in the device locale; a stored default of 0
     * shows as the epoch date rather than a blank.
     */
    private String formatTime(long time) {
        return DateUtils.formatDateTime(this,time,DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE);
    }

    /**
     * Turns the tri-state switch into display text: null means the key has no remote value and is
     * shown differently from an explicit false.
     */
    private String getConfigText(String key) {
        Boolean b = RemoteSwitchConfig.getInstance().getSwitchState(key);
        return b == null ? "false(not config)" : b.toString();
    }

    /**
     * Called from onResume so the text reflects changes made by the buttons here or by other
     * screens since the last visit.
     */
    private void refreshInfo() {
        showBuildInfo();
        showUserPresentAdInfo();
        showChannelInfo();
    }

    private void showBuildInfo() {
        TextView tv = findViewById(R.id.info);
        // Version and build time are fixed literals, not read from the package, so they change
        // only when edited here; the current clock line helps compare against the stored ad time
        // below.
        tv.setText("Version: " + "1.1.2" + "\n"
                + "BuildTime: " + "201711221636" + "\n"
                + "System.currentTimeMillis： " + formatTime(System.currentTimeMillis()));
    }

    private void showUserPresentAdInfo() {
        TextView tv = findViewById(R.id.user_present_ad);
        // Reads two preference keys with defaults of 0, so before anything is stored it shows the
        // epoch time and a count of 0.
        tv.setText("解锁插屏广告信息:" + "\n"
                + "上次展示时间："
                + formatTime(SharePreUtils.getInstance().getLong("LAST_SHOW_USER_PRESENT_AD_TIME", 0L))
                + "\n"
                + "上次展示时间当天的展示次数："
                + SharePreUtils.getInstance().getInt("TODAY_SHOW_USER_PRESENT_AD_COUNT", 0)
                + "\n"
        );
    }

    private void showChannelInfo() {
        TextView tv = findViewById(R.id.url);
        StringBuilder sb = new StringBuilder();
        sb.append("渠道信息：").append(BBaseUrlHelper.getBBaseUrl()).append("\n");
        tv.setText(sb);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Log.i("TestActivity", "onCreate: " + System.currentTimeMillis());
        // Any launch without this exact action finishes at once; with the literal on the left, a
        // null action gives false instead of throwing. The layout is already set, so onCreate
        // still completes normally.
        if (!"action_seven_fit_test".equals(getIntent().getAction())) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshInfo();
    }

    public void switchDebugMode(View view) {

        Button b = (Button) view;
        // The new value goes to bbase and to AdManager's static flag, so one press switches both
        // libraries together; the button label then shows the new state.
        debugEnabled = !debugEnabled;
        bbase.Ext.setDebug(debugEnabled);
        Log.i("TestActivity", "switchDebugMode: " + debugEnabled);
        bbase.logw("debug");
        b.setText(debugEnabled ? "Debug模式开启" : "Debug模式关闭");
        AdManager.sDebugMode = debugEnabled;
    }

    public void checkPriority(View view) {
        // Times, in wall-clock milliseconds, the AdPriorityChecker.canShow call made on the UI
        // thread, and toasts the duration with whether an ad may show.
        long start = System.currentTimeMillis();
        boolean ret = AdPriorityChecker.canShow(this);
        Toast.makeText(this, "共耗时:" + (System.currentTimeMillis() - start) + (ret ? " 可以展示" : " 无法展示"), Toast.LENGTH_SHORT).show();

    }

    public void ResetAB(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        final String[] abNames = {"AB_A", "AB_B", "AB_C", "AB_D"};
        // The chosen group name is stored under abtest_user in the preferences; per this title it
        // applies only after the app is force-stopped.
        builder.setTitle("请选择，强制关闭app后生效");
        builder.setItems(abNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row index, so it indexes abNames directly.
                SharePreUtils.getInstance(bbase.app()).setStringValue("abtest_user", abNames[which]);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void changeURL(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Referrer choices 0 to 4, sent as strings in the broadcast extra.
        final String[] refs = {"0", "1", "2", "3", "4"};
        builder.setItems(refs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputRef = refs[which];
                Intent intent = new Intent();
                intent.setAction("com.daltedex.bbase.UPDATE_REFERRER_BROADCAST");
                intent.putExtra("referrer", inputRef);
                // Restricting the broadcast to this app's package means only its own receivers get
                // the referrer override.
                intent.setPackage(bbase.app().getPackageName());
                bbase.app().sendBroadcast(intent);

            }
        });
        builder.show();
    }

    public void closeLS(View view) {

    }

    public void openLS(View view) {

    }

    public void showRemoteConfig(View view) {
        // Each row is a key plus its switch state; keys without a remote value read "false(not
        // config)" through getConfigText.
        String[] values = new String[]{
                "seven_lock_screen:  " + getConfigText("seven_lock_screen"),
                "seven_workout_0:  " + getConfigText("seven_workout_0"),
                "seven_pause_program:  " + getConfigText("seven_pause_program"),
                "seven_finish_native:  " + getConfigText("seven_finish_native"),
                "seven_track_banner:  " + getConfigText("seven_track_banner"),
                "seven_exit_interstitial:  " + getConfigText("seven_exit_interstitial"),
                "seven_complete_interstitial:  " + getConfigText("seven_complete_interstitial"),
                "seven_enter_interstitial:  " + getConfigText("seven_enter_interstitial"),
                "seven_ls_interstitial:  " + getConfigText("seven_ls_interstitial"),
                "seven_hangup_interstitial:  " + getConfigText("seven_hangup_interstitial"),
                "seven_gift_interstitial:  " + getConfigText("seven_gift_interstitial"),
                "seven_ots_ctr:  " + getConfigText("seven_ots_ctr")
        };
        new AlertDialog.Builder(this)
                .setTitle("当前开关配置")
                .setItems(values, null)
                .show();
    }

    public void writeDataToDb(View view) {
        // Program list is loaded once and shared by the popup menu and by both write buttons.
        final List<ProgrameModel> programs = SMDataHelper.getInstance().getProgrameDatas();
        View root = View.inflate(this, R.layout.dialog_test_write_db, null);
        final DatePicker picker = root.findViewById(R.id.date_picker);
        final EditText programEdit = root.findViewById(R.id.program);
        programEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // menu， title为id
                PopupMenu popupMenu = new PopupMenu(TestActivity.this, programEdit);
                final Menu menu = popupMenu.getMenu();
                // Menu item ids and order are list indices and titles are program ids; the click
                // listener copies the title into the field, and the OK button later matches that
                // text against program ids.
                int i = 0;
                for (ProgrameModel programe : programs) {
                    menu.add(Menu.NONE, i, i, programe.get_id());
                    i++;
                }
                MenuInflater menuInflater = getMenuInflater();
                // reminder_action items are inflated into the same menu after the program items,
                // so they also appear, and tapping one puts its title into the field as well.
                menuInflater.inflate(R.menu.reminder_action, menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        bbase.loge(item.toString());
                        programEdit.setText(item.toString());
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
        final Calendar calendar = Calendar.getInstance();
        // One-element arrays let the anonymous listener update values that must be final; they
        // start at today's date and follow the picker until OK reads them.
        final int[] year = {calendar.get(Calendar.YEAR)};
        final int[] month = {calendar.get(Calendar.MONTH)};
        final int[] dayOfMonth = {calendar.get(Calendar.DATE)};
        picker.init(year[0], month[0], dayOfMonth[0], new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int proYear, int monthOfYear, int idayOfMonth) {
                year[0] = proYear;
                // monthOfYear is 0-based like Calendar.MONTH, so OK can pass it back to
                // Calendar.set unchanged.
                month[0] = monthOfYear;
                dayOfMonth[0] = idayOfMonth;
            }
        });
        AlertDialog d = new AlertDialog.Builder(this)
                .create();
        d.setView(root);
        d.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        d.setButton(DialogInterface.BUTTON_NEUTRAL, "自动写入", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Auto-fill starts at local midnight six days ago and writes one record per
                // program, moving forward one day each time; with 7 programs that covers six days
                // ago through today, one record per day.
                Calendar ca = Calendar.getInstance();
                ca.set(Calendar.HOUR_OF_DAY, 0);
                ca.set(Calendar.MINUTE, 0);
                ca.set(Calendar.SECOND, 0);
                ca.set(Calendar.MILLISECOND, 0);
                ca.add(Calendar.DAY_OF_YEAR, -6);
                for (int i = 0; i < programs.size(); i++) {
                    SMRecord record = new SMRecord();
                    // Each record takes a random program from list positions 0 to 5, so which
                    // program lands on which day changes between presses.
                    AbstractModels program = programs.get(new Random().nextInt(6));
                    String currentProgramName = program.get_id();
                    // The yyyy/MM/dd day string and createTime come from the same calendar value,
                    // so both always name the same day.
                    String time = new SimpleDateFormat("yyyy/MM/dd").format(ca.getTimeInMillis());
                    String kcal = program.getKcal() + "";
                    record.setP_id(currentProgramName);
                    // Every inserted record gets one circuit, duration 7 and end time 0; kcal is
                    // the program's value turned into a string.
                    record.setCircuits("1");
                    record.setCreateTime(ca.getTimeInMillis());
                    record.setDuringTime(7);
                    record.setEndTime(0);
                    record.setKcal(kcal);
                    record.setCurrentDay(time);
                    SMDataHelper.getInstance().getDb().save(record);
                    ca.add(Calendar.DAY_OF_YEAR, 1);
                }

                // Both broadcasts tell listening screens to reload; without them an open challenge
                // page would keep showing its old progress.
                Intent reIntent = new Intent();
                reIntent.setAction("REFRESH_FRAGMENT_BROADCAST");
                sendBroadcast(reIntent);

                Intent reShowPopupIntent = new Intent();
                reShowPopupIntent.setAction("CHALLENGE_NEED_REFRESH");
                sendBroadcast(reShowPopupIntent);
            }
        });
        d.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Builds local midnight of the picked date; zeroing the time fields gives records
                // for the same day the same createTime.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year[0]);
                c.set(Calendar.MONTH, month[0]);
                c.set(Calendar.DATE, dayOfMonth[0]);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);

                SMRecord record = new SMRecord();
                // Starts from a random program at positions 0 to 5 and replaces it with the one
                // whose id equals the field text, so an empty or unmatched field keeps the random
                // pick.
                AbstractModels program = programs.get(new Random().nextInt(6));
                String picked = programEdit.getText().toString();
                for (ProgrameModel p : programs) {
                    if (picked.equals(p.get_id())) {
                        program = p;
                        break;
                    }
                }
                String currentProgramName = program.get_id();
                String time = new SimpleDateFormat("yyyy/MM/dd").format(c.getTimeInMillis());
                String kcal = program.getKcal() + "";
                record.setP_id(currentProgramName);
                record.setCircuits("1");
                record.setCreateTime(c.getTimeInMillis());
                record.setDuringTime(7);
                record.setEndTime(0);
                record.setKcal(kcal);
                record.setCurrentDay(time);
                SMDataHelper.getInstance().getDb().save(record);

                Intent reIntent = new Intent();
                reIntent.setAction("REFRESH_FRAGMENT_BROADCAST");
                sendBroadcast(reIntent);

                Intent reShowPopupIntent = new Intent();
                reShowPopupIntent.setAction("CHALLENGE_NEED_REFRESH");
                sendBroadcast(reShowPopupIntent);
            }
        });
        d.show();
    }

    public void firebaseRemoteClick(View view) {

    }

    public void getRemoteConfig(View view) {
        // Asks RemoteSwitchConfig to refetch switch states; nothing is shown here, so
        // showRemoteConfig is the way to see the values.
        RemoteSwitchConfig.getInstance().forceRefresh();
    }
}
