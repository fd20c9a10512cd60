/*
 * Shows a rules page: it inflates a fixed layout, sizes a header image to the screen width, fills
 * the step texts, and shows either a login entry or a workout entry depending on login state.
 * onClick sends taps to closing the host activity, opening the course list, or starting login with
 * request code 100. handleLoginResult consumes only results carrying that request code and
 * refreshes which entry is visible, returning false for any other code so a caller can pass the
 * result on. System back and the close button log the same back event with different action
 * values.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.course.allCourse.AllCourseActivity;
import daltedex.sevenmins.sport.fragment.BaseFragment;
import daltedex.sevenmins.sport.login.manager.LoginManager;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.presentation.ui.ActivityStackManager;
import daltedex.sevenmins.sport.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * onClick tells its three listened views apart by reference, so initViews must have bound the
 * fields before any click arrives.
 */
public class CashEncourageRuleFragment extends BaseFragment implements View.OnClickListener {
    private View closeButton;
    private ImageView topBgImage;
    private View loginContainer;
    private View workoutContainer;
    private TextView ecgRuleStep1Text;
    private TextView step1Text;
    private TextView step2Text;
    private TextView step3Text;

    @Override
    public
    @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ecg_rule, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The page view records whether the user was logged in at the moment the view was created.
        Map params = new HashMap();
        params.put("login", LoginManager.getInstance().isLoggedIn());
        Analytics.logEvent("cash_rule_fragment_pv", params);
    }

    private void initViews(View view) {
        closeButton = view.findViewById(R.id.iv_close);
        topBgImage = view.findViewById(R.id.iv_rule_top_bg);
        loginContainer = view.findViewById(R.id.view_login_container);
        workoutContainer = view.findViewById(R.id.view_workout_container);

        ecgRuleStep1Text = view.findViewById(R.id.tv_ecg_rule_step1);
        step1Text = view.findViewById(R.id.tv_step1);
        step2Text = view.findViewById(R.id.tv_step2);
        step3Text = view.findViewById(R.id.tv_step3);

        closeButton.setOnClickListener(this);
        loginContainer.setOnClickListener(this);
        workoutContainer.setOnClickListener(this);

        ViewGroup.LayoutParams lp = topBgImage.getLayoutParams();
        int screenWidth = ScreenUtils.getScreenWidth(view.getContext());
        // Header height is 26/30 of the screen width; e.g. a 1080 px wide screen gives (int)(1080
        // * 0.8667) = 936 px.
        lp.height = (int) (screenWidth * (26 / 30.0));
        topBgImage.setLayoutParams(lp);

        LinearLayout contentContainer = view.findViewById(R.id.ll_rule_content_container);
        // Content starts 56 dp above the header's bottom so it overlaps the image; e.g. a 936 px
        // header with dp2px returning 168 gives 768 px of top padding, clamped to 0 if the header
        // is shorter than 56 dp.
        int containerPaddingTop = (int) (screenWidth * (26 / 30.0)) - ScreenUtils.dp2px(getActivity(), 56);
        if (containerPaddingTop < 0) {
            containerPaddingTop = 0;
        }
        // Only the top padding changes; the layout's left, right and bottom paddings are kept.
        contentContainer.setPadding(contentContainer.getPaddingLeft(), containerPaddingTop, contentContainer.getPaddingRight(), contentContainer.getPaddingBottom());

        updateLoginState();
        bindContent();
    }

    private void bindContent() {
        // Two literal characters are passed as the format arguments of the step-one string
        // resource.
        String content = context.getString(R.string.abs_ecg_rule_step1, "\uD83D\uDCAA", "\uD83D\uDEB6\u200D");
        ecgRuleStep1Text.setText(content);

        // The three step labels share one format resource, each filled with its own step number.
        step1Text.setText(getString(R.string.abs_ecg_step_number, 1));
        step2Text.setText(getString(R.string.abs_ecg_step_number, 2));
        step3Text.setText(getString(R.string.abs_ecg_step_number, 3));

        // Glide.with(this) ties the image request to this fragment's lifecycle.
        Glide.with(this).load(R.drawable.abs_ecg_rule).asBitmap().into(topBgImage);
    }

    /**
     * Exactly one entry is visible at a time: login when logged out, workout when logged in.
     */
    private void updateLoginState() {
        if (LoginManager.getInstance().isLoggedIn()) {
            loginContainer.setVisibility(View.GONE);
            workoutContainer.setVisibility(View.VISIBLE);
        } else {
            loginContainer.setVisibility(View.VISIBLE);
            workoutContainer.setVisibility(View.GONE);
        }
    }

    private void finishActivity() {
        // Skips finish when detached or already finishing, so a repeated tap does not finish
        // twice.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            Map params = new HashMap();
            params.put("action", "title_back");
            Analytics.logEvent("cash_rule_fragment_back_click", params);
            finishActivity();
        } else if (v == workoutContainer) {
            Analytics.logEvent("cash_rule_fragment_workout_click");
            AllCourseActivity.Companion.start(getActivity());
        } else if (v == loginContainer) {
            Analytics.logEvent("cash_rule_fragment_login_click");
            // Login state is checked again at tap time; if the user is already logged in, the
            // entries are refreshed instead of starting login.
            if (!LoginManager.getInstance().isLoggedIn()) {
                // Request code 100 must match the check in handleLoginResult, or the login result
                // is never consumed here.
                ActivityStackManager.getInstance().startLogin(getActivity(), 100, true, "2");
            } else {
                updateLoginState();
            }
        }
    }

    public void handleSystemBack() {
        if (getActivity() != null) {
            Map params = new HashMap();
            params.put("action", "system_back");
            // Uses the same event as the close button but with action system_back instead of
            // title_back.
            Analytics.logEvent("cash_rule_fragment_back_click", params);
            getActivity().finish();
        }
    }

    public boolean handleLoginResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // Only result code 0 counts as success and switches the visible entry; any other code
            // just logs a failure, yet the result is still reported as consumed.
            if (resultCode == 0) {
                Analytics.logEvent("daily_login_success");
                updateLoginState();
            } else {
                Analytics.logEvent("daily_login_failed");
            }
            return true;
        }
        return false;
    }
}
