package daltedex.sevenmins.sport.dailyreport.calorie;

import android.app.Activity;
import android.content.Intent;

/**
 * The calorie daily report opened from inside the app (the home daily card).
 */
public class DailyReportInnerActivity extends CalorieReportActivity {

    public static final String SOURCE_INNER = "inner";
    private static final String EXTRA_FROM_PUSH = "from_push";

    public static void start(Activity activity, boolean fromPush) {
        Intent intent = new Intent(activity, DailyReportInnerActivity.class);
        intent.putExtra(EXTRA_SOURCE, SOURCE_INNER);
        intent.putExtra(EXTRA_FROM_PUSH, fromPush);
        activity.startActivity(intent);
    }

    @Override
    public void onGoWorkout() {
        // Inside the app the workouts are under this screen: closing it shows them.
        if (getIntent().getBooleanExtra(EXTRA_FROM_PUSH, false)) {
            super.onGoWorkout();
        } else {
            finish();
        }
    }
}
