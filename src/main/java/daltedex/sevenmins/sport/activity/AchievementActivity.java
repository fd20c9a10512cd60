/*
 * Shows the badge list on a screen of its own: the activity sets a back toolbar and a title, and
 * hosts the badge fragment in its content container.
 */
package daltedex.sevenmins.sport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.fragment.AchievementFragment;

/** The badges on a screen of their own, opened from the track tab. */
public class AchievementActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, AchievementActivity.class);
        // Starting from a non-activity context, such as the application, needs a new task, or
        // startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_achievement;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.NORMAL_BACK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.title_achievement));
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores it, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.achievement_content, new AchievementFragment()).commit();
        }
    }
}
