/*
 * Shows a full-screen notice that a daily step target was reached, then hands off to the step
 * detail screen. The target from the launching intent picks the badge image and title. A
 * global-layout listener measures where the icon and title sit on screen. Once the window is
 * attached, an animation view is built from those positions and that badge. Whether the animation
 * ends, the close icon is tapped or back is pressed, the same exit runs: open the detail screen
 * with the passed record, then finish.
 */
package com.daltedex.coostep.views;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.coostep.R;
import com.daltedex.coostep.customviews.NewAchievAnimView;
import com.daltedex.coostep.service.stepservice.StepEventRecorder;
import com.daltedex.coostep.step.bean.StepRecord;

public class StepAchieveNotifyActivity extends BBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = StepAchieveNotifyActivity.class.getSimpleName();

    private ImageView closeButton;
    private ImageView iconView;
    private TextView dailyText;
    private TextView titleText;
    private RelativeLayout bgLayout;

    private NewAchievAnimView animView;

    /**
     * Screen coordinates filled by onGlobalLayout; the same array objects are handed to
     * setLocation, and they stay {0, 0} if no layout pass has run before startAnimation.
     */
    private int[] centerLocation = new int[2];
    private int[] titleLocation = new int[2];
    /**
     * Slot 0 ends up holding the icon's height in pixels, while slot 1 keeps the icon's screen y
     * written by getLocationOnScreen.
     */
    private int[] iconSize = new int[2];

    /**
     * Set by showAchieveForTarget and passed to the animation; they stay empty and 0 until
     * bindViews has run.
     */
    private String achieveText = "";
    private int achieveImageRes = 0;

    private StepRecord record;
    /**
     * Stays 0 when the STEPTARGET extra is absent, which skips the daily-steps text and falls back
     * to the 2000 badge.
     */
    private int targetSteps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐藏状态栏
        setContentView(R.layout.activity_step_achieve_notify);

        // Order matters: bindViews reads targetSteps from readIntent, and the layout listener
        // needs the bgLayout that bindViews looks up.
        readIntent();
        bindViews();
        bindClicks();
        registerLayoutListener();
    }

    private void readIntent() {
        // A missing STEPRECORD extra leaves record null, and openDetail then forwards that null.
        if (getIntent().hasExtra("STEPRECORD")) {
            record = (StepRecord) getIntent().getSerializableExtra("STEPRECORD");
        }
        if (getIntent().hasExtra("STEPTARGET")) {
            targetSteps = getIntent().getIntExtra("STEPTARGET", 0);
        }
    }

    private void bindViews() {
        closeButton = findViewById(R.id.imgv_step_achive_close);
        iconView = findViewById(R.id.imgv_step_achive_icon);
        dailyText = findViewById(R.id.tv_step_achive_daily);
        titleText = findViewById(R.id.tv_step_achive_title);
        bgLayout = findViewById(R.id.rv_step_achive_bg);

        if (targetSteps > 0) {
            dailyText.setText(getString(R.string.step_achivement_daily_steps, targetSteps));
        }
        showAchieveForTarget(targetSteps);
    }

    private void showAchieveForTarget(int steps) {
        // Only the exact targets 2000, 5000, 10000, 20000, 30000, 40000 and 50000 get their own
        // badge; any other value, such as 0 or 15000, shows the 2000 badge and text.
        switch (steps) {
            case 2000:
                achieveText = getString(R.string.step_target_achive_2000);
                achieveImageRes = R.mipmap.steps_achive_2000;
                iconView.setBackgroundResource(R.mipmap.steps_achive_2000);
                break;

            case 5000:
                achieveText = getString(R.string.step_target_achive_5000);
                achieveImageRes = R.mipmap.steps_achive_5000;
                iconView.setBackgroundResource(R.mipmap.steps_achive_5000);
                break;

            case 10000:
                achieveText = getString(R.string.step_target_achive_10000);
                achieveImageRes = R.mipmap.steps_achive_10000;
                iconView.setBackgroundResource(R.mipmap.steps_achive_10000);
                break;

            case 20000:
                achieveText = getString(R.string.step_target_achive_20000);
                achieveImageRes = R.mipmap.steps_achive_20000;
                iconView.setBackgroundResource(R.mipmap.steps_achive_20000);
                break;

            case 30000:
                achieveText = getString(R.string.step_target_achive_30000);
                achieveImageRes = R.mipmap.steps_achive_30000;
                iconView.setBackgroundResource(R.mipmap.steps_achive_30000);
                break;

            case 40000:
                achieveText = getString(R.string.step_target_achive_40000);
                achieveImageRes = R.mipmap.steps_achive_40000;
                iconView.setBackgroundResource(R.mipmap.steps_achive_40000);
                break;

            case 50000:
                achieveText = getString(R.string.step_target_achive_50000);
                achieveImageRes = R.mipmap.steps_achive_50000;
                iconView.setBackgroundResource(R.mipmap.steps_achive_50000);
                break;

            default:
                achieveText = getString(R.string.step_target_achive_2000);
                achieveImageRes = R.mipmap.steps_achive_2000;
                iconView.setBackgroundResource(R.mipmap.steps_achive_2000);
                break;
        }
        titleText.setText(achieveText);

    }

    /**
     * The listener is never removed, so onGlobalLayout reruns on every layout pass and refreshes
     * the coordinates each time.
     */
    private void registerLayoutListener() {
        bgLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Posting defers startAnimation to a later main-thread message instead of running it
        // inside the attach callback; the location arrays are read as they stand at that moment.
        bgLayout.post(this::startAnimation);
    }

    private void startAnimation() {
        StepEventRecorder.recordAchieveShown(TAG, targetSteps);
        animView = new NewAchievAnimView(this);
        animView.setLocation(iconSize, centerLocation, titleLocation);
        animView.setResourceBean(achieveImageRes, achieveText);
        // The end of the animation takes the same exit as the close icon and back key: detail
        // screen, then finish.
        animView.setOnAnimationListener(() -> {
            animView.stop();
            openDetail();
            finish();
        });
        animView.start();
    }

    /**
     * Converts with the system display density, rounding to nearest: 75dp at density 2.0 gives
     * (int)(150 + 0.5) = 150px.
     */
    private int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }


    private void bindClicks() {
        closeButton.setOnClickListener(v -> {
            openDetail();
            finish();
        });
    }

    private void openDetail() {
        Intent intent = new Intent(this, StepDetailActivity.class);
        intent.putExtra("STEPRECORD", record);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the detail page and finishes without calling super; false is returned for
        // every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openDetail();
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A close or back during the animation must not open the detail page a second time.
        if (animView != null) {
            animView.stop();
        }
    }

    @Override
    public void onGlobalLayout() {
        // getLocationOnScreen overwrites both slots on each pass, so the half-size shift below is
        // applied to fresh values and never builds up across passes.
        iconView.getLocationOnScreen(centerLocation);
        // titleLocation is read from the view with id tv_achive_icon, not from titleText.
        View title = findViewById(R.id.tv_achive_icon);
        title.getLocationOnScreen(titleLocation);
        iconView.getLocationOnScreen(iconSize);
        iconSize[0] = iconView.getHeight();
        // Shift the icon's screen position to the centre of the 75dp animation area
        int animSize = dpToPx(75);
        // With density 2.0, animSize is 150, so an icon at (100, 300) becomes (175, 375).
        centerLocation[0] += animSize / 2;
        centerLocation[1] += animSize / 2;
    }
}
