/*
 * Debug screen made of toggles and buttons. Two check boxes switch debug mode and the HTTPS
 * setting. onClick dispatches each button by view id to one action: editing the latest challenge
 * record, opening a report screen after a delay, fetching remote configs, requesting storage
 * permission, switching an A/B group, or inverting a stored debug flag. Text views show the
 * current A/B groups, and each refresh method reads its group again right after a switch so the
 * label stays current.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.Utils;
import com.google.firebase.iid.FirebaseInstanceId;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.SMSettings;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.activity.TestActivity;
import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;
import daltedex.sevenmins.sport.notification.NotificationDispatcher;
import daltedex.sevenmins.sport.notification.config.NotificationConfigManager;
import daltedex.sevenmins.sport.operation.OperationManager;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.common.HttpsConfig;
import daltedex.sevenmins.sport.refactoring.common.utils.PermissionHelper;
import daltedex.sevenmins.sport.refactoring.common.utils.ToastHelper;
import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class HiDebugActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LOG_TAG = "HiDebug";

    /**
     * Held only in memory, so it starts as false each time the activity is created.
     */
    private boolean veeuDebugEnabled;
    private CheckBox httpsCheckBox;
    private CheckBox debugCheckBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hi_debug);
        initCheckBoxes();
        refreshReportToggles();
    }

    /**
     * Each box starts from the current value, and its listener applies a change at once.
     */
    private void initCheckBoxes() {
        debugCheckBox = findViewById(R.id.checkBox_debug);
        debugCheckBox.setChecked(bbase.isDebug());
        debugCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The same flag is pushed to bbase, Analytics and the net-performance config so
                // that all three switch together.
                bbase.Ext.setDebug(isChecked);
                Analytics.setDebug(isChecked);
                com.fitness.tool.netperform.NetPerformConfig.setDebug(isChecked);
            }
        });
        httpsCheckBox = findViewById(R.id.checkBox_https);
        httpsCheckBox.setChecked(HttpsConfig.isEnabled());
        httpsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HttpsConfig.setEnabled(isChecked);
            }
        });
        findViewById(R.id.btn_test_page).setVisibility(View.GONE);

        // Fills the A/B group labels once at startup. Later updates come from the matching button
        // cases in onClick.
        refreshCourseDifficulty();
        refreshPlanStyle();
        refreshPlanText();
    }

    private void refreshReportToggles() {
        refreshCalorieToggle();
        refreshStepToggle();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. An id with no case does nothing.
        switch (view.getId()) {
            case R.id.btn_log_identifier : {
                String id = Utils.getIdentifier(bbase.app());
                Log.v(LOG_TAG, "identifier: " + id);
                showToast(id);
                break;
            }
            case R.id.btn_multi_progress: {
                // The database read and update run on a new thread to stay off the main thread.
                // Each toast is posted back through runOnUiThread so it is shown from the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = false;
                        final ChallengeRecord challengeRecord = ExerciseRecordRepository.getInstance().getLatestChallengeRecord();
                        if (challengeRecord != null) {
                            EditText editText = (EditText) findViewById(R.id.edt_multi_progress);
                            // Empty or non-numeric input makes parseInt throw. The catch leaves
                            // success false, and finally reports the outcome in every case; for
                            // example, input "3" stores stage position 3 and shows the success
                            // text.
                            try {
                                int stagePos = Integer.parseInt(editText.getText().toString());
                                challengeRecord.setStagePos(stagePos);
                                ExerciseRecordRepository.getInstance().updateChallengeRecord(challengeRecord);
                                success = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // A copy is needed because an anonymous Runnable can only capture
                                // effectively final locals, and success is reassigned.
                                final boolean finalSucc = success;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(finalSucc? "成功" : "失败");
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("请先进行一次训练");
                                }
                            });
                        }
                    }
                }).start();
                break;
            }
            case R.id.btn_report_step:
                // The report route opens 5000 ms later through a Handler on the main looper, and
                // the toast announces the delay. The step and calorie buttons differ only in the
                // route path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ARouter.getInstance().build("/report/step").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
                    }
                }, 5000);
                showToast("5秒后展示");
                break;
            case R.id.btn_report_kcal:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ARouter.getInstance().build("/report/calorie").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
                    }
                }, 5000);
                showToast("5秒后展示");
                break;
            case R.id.btn_multi_notify: {
                // Runs on the main thread, unlike the stage edit above. With no challenge record
                // yet, only a toast is shown.
                ChallengeRecord challengeRecord = ExerciseRecordRepository.getInstance().getLatestChallengeRecord();
                if (challengeRecord != null) {
                    NotificationDispatcher.NotificationDispatcherHolder.dispatch(challengeRecord.getCourseId(), this, true);
                } else {
                    showToast("请先进行一次训练");
                }
                break;
            }
            case R.id.btn_op_config: {
                // Passing null means no callback is given, so this button shows no result on
                // screen.
                OperationManager.getInstance().fetchConfig(null);
                break;
            }
            case R.id.btn_veeu_debug: {
                veeuDebugEnabled = !veeuDebugEnabled;
                showToast(veeuDebugEnabled ? "已开启veeu debug" : "已关闭veeu debug");
                break;
            }
            case R.id.btn_test_page:
                Intent intent = new Intent(this, TestActivity.class).setAction("action_seven_fit_test");
                startActivity(intent);
                break;
            case R.id.btn_notify_config:
                NotificationConfigManager.getInstance().fetchConfig(this, null);
                break;

            case R.id.btn_permission_storage:
                // Both storage permissions are requested together with request code 0 if either
                // one is missing.
                String[] permission = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!PermissionHelper.hasPermissions((Context) this, permission)) {
                    PermissionHelper.requestPermissions(this, 0, permission);
                } else {
                    showToast("已有存储权限");
                }
                break;
            case R.id.btn_push_id:
                // Writes the user id and push token only to logcat; nothing appears on screen.
                Log.d(LOG_TAG, "user id : " + bbase.lamech().getUserId() + ", token : " + FirebaseInstanceId.getInstance().getToken());
                break;
            case R.id.btn_ab_report_cal:
                // Each A/B button switches the named group and then rereads it. The key must match
                // the one the paired refresh method reads, or the label goes stale.
                AbTestHelper.switchGroup("calorie_report_toggle");
                refreshCalorieToggle();
                break;
            case R.id.btn_ab_report_step:
                AbTestHelper.switchGroup("step_report_toggle");
                refreshStepToggle();
                break;
            case R.id.btn_filter_course:
                // Reads the stored flag and writes back its inverse, so each press toggles it, and
                // the toast shows the new state.
                boolean filter = !SMSettings.getInstance().isDebugMainCourseNolimit();
                SMSettings.getInstance().setDebugMainCourseNolimit(filter);
                showToast(filter ? "不过滤" : "默认");
                break;
            case R.id.btn_course_difficulty:
                AbTestHelper.switchGroup("show_course_card_difficulty");
                refreshCourseDifficulty();
                break;
            case R.id.btn_plan_style:
                AbTestHelper.switchGroup("new_plan_style");
                refreshPlanStyle();
                break;
            case R.id.btn_plan_text:
                AbTestHelper.switchGroup("new_plan_noti_text");
                refreshPlanText();
                break;
            case R.id.btn_login_switch:
                // Uses the same read-invert-write toggle on a preference that defaults to false,
                // so the first press stores true and shows "open".
                boolean loginSwitchClosed = !PreferenceStore.getInstance().getBoolean("debug_login_switch", false);
                PreferenceStore.getInstance().putBoolean("debug_login_switch", loginSwitchClosed);
                showToast("当前状态：" + (loginSwitchClosed ? "open" : "close"));
                break;
            case R.id.btn_feeds:
                boolean open = !PreferenceStore.getInstance().getBoolean("debug_force_open_feeds", false);
                PreferenceStore.getInstance().putBoolean("debug_force_open_feeds", open);
                showToast(open ? "open" : "close");
                break;
        }
    }

    /**
     * Reads the group again on every call, so the label reflects a switch made just before.
     */
    private void refreshCourseDifficulty() {
        TextView textView = findViewById(R.id.tv_course_difficulty_group);
        String value = AbTestHelper.getGroup("show_course_card_difficulty");
        textView.setText(value);
    }

    private void refreshCalorieToggle() {
        ((TextView)findViewById(R.id.tv_group_cal)).setText(AbTestHelper.getGroup("calorie_report_toggle"));
    }

    private void refreshStepToggle() {
        ((TextView)findViewById(R.id.tv_group_step)).setText(AbTestHelper.getGroup("step_report_toggle"));
    }

    private void refreshPlanStyle() {
        ((TextView)findViewById(R.id.tv_plan_style_group)).setText(AbTestHelper.getGroup("new_plan_style"));
    }

    private void refreshPlanText() {
        ((TextView)findViewById(R.id.tv_plan_group)).setText(AbTestHelper.getGroup("new_plan_noti_text"));
    }

    /**
     * Returns a new list holding the integers 0 through 7 in ascending order.
     */
    private List<Integer> createIndexList() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 8; ++i) {
            list.add(i);
        }
        return list;
    }

    /**
     * Every caller runs on the UI thread; the background work in onClick reaches this through
     * runOnUiThread.
     */
    private void showToast(String msg) {
        ToastHelper.show(msg);
    }
}
