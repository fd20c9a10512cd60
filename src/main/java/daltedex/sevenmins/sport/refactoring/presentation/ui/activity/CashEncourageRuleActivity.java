/*
 * Hosts a CashEncourageRuleFragment in a single-frame layout under a colored status bar and
 * records a page-view event when it is created. While the fragment is attached, activity results
 * and back presses are passed to it. start opens the screen from a given Context.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.SMBaseActivity;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.presentation.ui.fragment.CashEncourageRuleFragment;
import daltedex.sevenmins.sport.utils.StatusBarUtils;

public class CashEncourageRuleActivity extends SMBaseActivity {

    private CashEncourageRuleFragment ruleFragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CashEncourageRuleActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.abs_common_single_frame;
    }

    @Override
    protected StatusBarMode getStatusBarMode() {
        return SMBaseActivity.StatusBarMode.COLOR_STATUS_BAR;
    }

    /**
     * On API 23 and above the bar is white, and onCreate switches it to light mode so the icons
     * stay visible. Light status-bar icons need API 23, so older versions use black.
     */
    @Override
    protected int getStatusBarColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Color.WHITE : Color.BLACK;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarLightMode(getWindow(), true);
        }

        ruleFragment = new CashEncourageRuleFragment();
        // Because this is replace rather than add, a recreated activity swaps its frame to the new
        // fragment instead of stacking a second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_common_single_frame, ruleFragment).commit();


        Analytics.recordEvent("cash_rule_activity_pv");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment gets the raw request and result codes so it can handle a login outcome. The
        // isAdded check avoids calling it before the commit has attached it.
        if (isRuleFragmentAdded()) {
            ruleFragment.handleLoginResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // While the fragment is attached it takes over back handling completely, and the default
        // finish is skipped.
        if (isRuleFragmentAdded()) {
            ruleFragment.handleSystemBack();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isRuleFragmentAdded() {
        return ruleFragment != null && ruleFragment.isAdded();
    }
}
