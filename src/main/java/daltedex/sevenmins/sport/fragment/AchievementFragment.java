/*
 * Fills the badge screen from stored achievement rows, skipping the habit check-in rows, giving
 * each badge its drawable and "new" tag state, and letting completed badges be tapped to clear
 * that tag and open the share screen. Completed badges whose animation has not yet played are
 * queued, then shown one at a time by a chain of delayed posts on one shared Handler: scroll to
 * the badge's section, shine it, then persist the played flag and move on. The root view is
 * inflated once and reused, and showing the fragment again re-binds, reloads and recounts
 * everything.
 */
package daltedex.sevenmins.sport.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.daltedex.business.utils.SharePreUtils;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.ShareAchievementActivity;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.SMAchievement;
import daltedex.sevenmins.sport.ui.shine.ShineButton;
import daltedex.sevenmins.sport.utils.AchievementUtils;
import daltedex.sevenmins.sport.utils.IDHelper;
import daltedex.sevenmins.sport.utils.WorkoutStats;

import java.util.ArrayList;

public class AchievementFragment extends BaseFragment {

    private View rootView;
    private TextView comboText;
    private TextView daysText;
    private TextView workoutsText;
    /**
     * Rows from the latest load only; the habit rows are filtered out by the query, so every entry
     * here is expected to have a badge view.
     */
    private ArrayList<SMAchievement> achievements;
    private boolean initialized = false;
    /**
     * Every animation step is posted on this one Handler, so a single
     * removeCallbacksAndMessages(null) cancels a whole pending chain.
     */
    Handler handler = new Handler();
    private ScrollView scrollView;
    private LinearLayout comboLayout;
    /**
     * Holds completed achievements whose anim flag is still false; the head is the badge being
     * animated and stays in place until its last step removes it.
     */
    private ArrayList<SMAchievement> incompleteAchievements;

    private void loadAchievements() {
        // The table also holds the habit check-ins (p_id HABIT_...), which have no badge view.
        achievements = SMDataHelper.getInstance().getDb().query(new QueryBuilder<>(SMAchievement.class)
                .where("p_id NOT LIKE ?", "HABIT_%"));
        // A fresh list on each load, so a reload drops whatever was left of the previous queue.
        incompleteAchievements = new ArrayList<>();
        if (achievements != null && achievements.size() > 0) {
            for (Integer i = 0; i < achievements.size(); i++) {
                final SMAchievement item = achievements.get(i);

                // View ids are resolved at run time from the p_id string, and the tag view from
                // the lowercased p_id plus "_tag" (for example "COMBO_3" becomes "combo_3_tag"),
                // so the layout needs both ids for every row.
                final ShineButton button = (ShineButton) rootView.findViewById(IDHelper.getViewID(getActivity(), item.getP_id()));
                Drawable dra = AchievementUtils.getBadgeDrawable(item.isComplete, item.p_id);
                String resName = item.getP_id().toLowerCase() + "_tag";
                final LinearLayout tagLayout = (LinearLayout) rootView.findViewById(IDHelper.getViewID(getActivity(), resName));
                button.setImageDrawable(dra);

                // Only completed badges get a click listener; incomplete ones just show their
                // drawable.
                if(item.isComplete) {
                    if(!item.isAnim()) {
                        incompleteAchievements.add(item);
                    }
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The new tag is cleared and saved the first time a completed badge is
                            // tapped; later taps only record usage and open the share screen.
                            if(item.isNewTag()) {
                                item.setNewTag(false);
                                SMDataHelper.getInstance().getDb().update(item);
                                tagLayout.setVisibility(View.GONE);
                            }
                            bbase.usage().record(UsageCommon.Achi_Badge_Click(item.p_id), AbTestHelper.getAbtestName());
                            openShareScreen(item);
                        }
                    });
                }
                // The tag's visibility is set for every badge, whether complete or not.
                if(item.isNewTag()){
                    tagLayout.setVisibility(View.VISIBLE);
                } else {
                    tagLayout.setVisibility(View.GONE);
                }
            }
        }

        // Cancels steps still pending from an earlier load, so two chains never work on the same
        // queue at once.
        handler.removeCallbacksAndMessages(null);
        try {
            playUnlockAnimations();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openShareScreen(SMAchievement currentAchievement) {
        Intent intent = new Intent(getActivity(), ShareAchievementActivity.class);
        intent.putExtra("CURRENT_ACHIEVEMENT", currentAchievement);
        startActivity(intent);
    }

    /**
     * Each badge takes about 1100 ms: 300 ms then scroll, 300 ms then shine, 500 ms then dequeue
     * and save, after which the method calls itself for the next head.
     */
    private void playUnlockAnimations() {
        if (incompleteAchievements.size() == 0) {
            return;
        }

        // The section is chosen from the type: combos stay at the top (mode 0), days scroll one
        // section down (mode 1), and any other type scrolls two sections down (mode 2).
        final SMAchievement first = incompleteAchievements.get(0);
        String type = first.getType();
        final int mode;
        if (type.equals("TYPE_COMBOS")) {
            mode = 0;
        } else if (type.equals("TYPE_DAYS")) {
            mode = 1;
        } else {
            mode = 2;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mode == 1) {
                        // With a 600 px combo section and density 2 (30 dp gives 60 px), mode 1
                        // scrolls to 660 px and mode 2 to 1320 px, which treats each section as
                        // being as tall as the combo one.
                        scrollView.smoothScrollTo(0, comboLayout.getHeight() + dpToPx(30));
                    }
                    if (mode == 2) {
                        scrollView.smoothScrollTo(0, (comboLayout.getHeight() + dpToPx(30)) * mode);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Play the shine animation on the badge once the scroll has settled
                        try {
                            // The button is looked up again when this step runs rather than
                            // captured, so it reflects the view tree at that moment.
                            ShineButton button = (ShineButton) rootView.findViewById(IDHelper.getViewID(getActivity(), first.getP_id()));
                            button.showAnim();
                            bbase.loge("aaaacc", "anim");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Setting and saving the anim flag keeps this badge out of the
                                    // queue on later loads; the recursion only starts when entries
                                    // remain.
                                    incompleteAchievements.remove(0);
                                    first.setAnim(true);
                                    SMDataHelper.getInstance().getDb().save(first);
                                    if (incompleteAchievements.size() > 0) {
                                        playUnlockAnimations();
                                        bbase.logw("aaaacc processAnim->");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                                , 500);
                    }

                }
                        , 300);
            }
        }
                , 300);


    }

    private void bindViews() {
        comboText = (TextView) rootView.findViewById(R.id.combo_tv);
        daysText = (TextView) rootView.findViewById(R.id.days_tv);
        workoutsText = (TextView) rootView.findViewById(R.id.workouts_tv);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        comboLayout = (LinearLayout) rootView.findViewById(R.id.layout_ll_combo);
    }

    /**
     * Records a page view and a per-day unique view, then shows completed counts per type over a
     * fixed 9, so 4 completed combos formats badge_finished with "4/9".
     */
    private void updateStats() {

        bbase.usage().record("Achi_Badge_PV", AbTestHelper.getAbtestName());
        UsageCommon.cRecordByDay("Achi_Badge_UV");

        String remPlate = getActivity().getResources().getString(R.string.badge_finished);
        int r1 = WorkoutStats.countCompletedAchievements("TYPE_COMBOS");
        int r2 = WorkoutStats.countCompletedAchievements("TYPE_DAYS");
        int r3 = WorkoutStats.countCompletedAchievements("TYPE_WORKOUTS");
        String r1Str = String.format(remPlate, r1+"/9");
        String r2Str = String.format(remPlate, r2+ "/9");
        String r3Str = String.format(remPlate, r3+ "/9");
        comboText.setText(r1Str);
        daysText.setText(r2Str);
        workoutsText.setText(r3Str);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: density 2.625 and 30 dp give
     * 78.75, plus 0.5 is 79.25, giving 79 px.
     */
    public int dpToPx(float dp) {
        return (int) (bbase.app().getResources().getDisplayMetrics().density * dp + 0.5F);
    }

    /**
     * Data loading happens only on first creation; later calls hand back the same view after
     * detaching it from its old parent, since a view can have only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_achievement_layout, container, false);
            // Running this before bindViews works because scrollView and comboLayout are read only
            // inside the delayed posts, which fire after bindViews has run.
            loadAchievements();
            bindViews();
            updateStats();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown, the views are re-bound, the animation queue is rebuilt
        // and the counts are refreshed, and the ACHIEVEMENT_EXIST preference is set to false.
        if (!hidden) {
            bindViews();
            loadAchievements();
            updateStats();
            SharePreUtils.getInstance().putBoolean("ACHIEVEMENT_EXIST", false);
            bbase.loge("wwwww", "" + SharePreUtils.getInstance().getBoolean("ACHIEVEMENT_EXIST", true));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
