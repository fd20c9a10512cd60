/*
 * Holds the finished workout's share data, set by the caller, and turns it into shares. A card
 * share saves the card view as an image and hands it to a lazily made ShareManager with a
 * per-network action code. The text share fills the localized share string with course name, times
 * and kcal. getUsageParams reads the exercise, or the host intent's CURRENT_PROGRAM and FROM
 * extras, into a map. After release every share call returns without acting.
 */
package daltedex.sevenmins.sport.exercise;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.daltedex.colibrow.sharekits.ShareManager;
import com.daltedex.fit.bean.FitExerciseExt;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.utils.ShareUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares the result card of a finished workout (Facebook, Twitter, Instagram, or as text to any
 * app) and builds the usage params of the result screen.
 */
public class WorkoutCompletePresenter {

    private Activity activity;
    private ShareManager shareManager;
    private FrameLayout shareView;
    private FitExerciseExt exercise;
    private String courseName = "";
    private int times;
    private int kcal;

    public WorkoutCompletePresenter(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> getUsageParams() {
        Map<String, String> params = new HashMap<>();
        FitExerciseExt course = exercise;
        String from = null;
        if (activity != null) {
            Intent intent = activity.getIntent();
            // An exercise given through setExercise wins over the intent extra.
            if (course == null) {
                course = (FitExerciseExt) intent.getSerializableExtra("CURRENT_PROGRAM");
            }
            from = intent.getStringExtra("FROM");
        }
        if (course != null) {
            params.put("course_id", course.getCourseId());
            params.put("sub_course_id", String.valueOf(course.getSubCourseId()));
        }
        // String.valueOf turns a missing source into the text null, so the from key is always in
        // the map.
        params.put("from", String.valueOf(from));
        return params;
    }

    public void setShareView(FrameLayout shareView) {
        this.shareView = shareView;
    }

    public void setExercise(FitExerciseExt exercise) {
        this.exercise = exercise;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setKcal(int kcal) {
        this.kcal = kcal;
    }

    public void shareToFacebook() {
        shareCard(0);
    }

    public void shareToTwitter() {
        if (activity != null) {
            // Twitter alone gets the share text as its description, along with the card image.
            getShareManager().setDescription(buildShareText());
        }
        shareCard(1);
    }

    public void shareToInstagram() {
        shareCard(2);
    }

    public void shareToOther() {
        if (activity != null) {
            // Text only: no image is rendered for this share.
            ShareUtils.shareText(buildShareText());
        }
    }

    public void onActivityResult(int requestCode, int resultCode) {
        // Only a share manager already made by a card share gets the result, and it is passed on
        // with null data.
        if (shareManager != null) {
            shareManager.getCallbackManager().onActivityResult(requestCode, resultCode, null);
        }
    }

    public void release() {
        shareManager = null;
        shareView = null;
        activity = null;
    }

    /** Renders the share card to an image and hands it to the given ShareManager action. */
    private void shareCard(int action) {
        if (activity == null || shareView == null) {
            return;
        }
        String path = ShareUtils.saveViewAsImage(shareView);
        // An empty path means the image was not saved, and nothing is shared.
        if (!TextUtils.isEmpty(path)) {
            getShareManager().setImagePath(path);
            getShareManager().performAction(action);
        }
    }

    private ShareManager getShareManager() {
        if (shareManager == null) {
            shareManager = new ShareManager(activity);
        }
        return shareManager;
    }

    private String buildShareText() {
        return activity.getString(R.string.workout_complete_share_text, courseName, times, kcal);
    }
}
