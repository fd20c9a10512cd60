/*
 * Shows a single online course in a CourseOnlineFragment. It reads the course id and a usage
 * source from an intent built by createIntent. With no course id the activity finishes at once.
 * Otherwise it puts the fragment in the container and leaves it to the fragment to decide what the
 * back key does.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.SMBaseActivity;
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.refactoring.presentation.ui.fragment.CourseOnlineFragment;

public class CourseOnlineActivity extends SMBaseActivity {

    private CourseOnlineFragment courseFragment;

    private String courseId;
    @HiUsageHelper.UsageSourceDef
    private String fromSource;

    public CourseOnlineActivity() {
    }

    /**
     * The extra keys "course_id" and "FROM" must match the keys read in onCreate.
     */
    public static Intent createIntent(Context context, String courseId, @HiUsageHelper.UsageSourceDef String fromSource) {
        Intent intent = new Intent(context, CourseOnlineActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("FROM", fromSource);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_online;
    }

    @Override
    protected StatusBarMode getStatusBarMode() {
        return StatusBarMode.TRANSPARENT_STATUS;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getIntent().getStringExtra("course_id");
        fromSource = getIntent().getStringExtra("FROM");
        // A missing or empty id finishes the activity before any fragment is created.
        if (!TextUtils.isEmpty(courseId)) {
            showCourseFragment();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * super is never called. Back is passed to the fragment while it is added and is otherwise
     * ignored, so leaving the screen depends on the fragment.
     */
    @Override
    public void onBackPressed() {
        if (courseFragment != null && courseFragment.isAdded()) {
            courseFragment.onBackPressed();
        }
    }

    private void showCourseFragment() {
        courseFragment = CourseOnlineFragment.newInstance(courseId, fromSource);
        // commitAllowingStateLoss still goes ahead after the state has been saved. The cost is
        // that the change is lost if the activity is later restored from that saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_frag_container, courseFragment).commitAllowingStateLoss();
    }
}
