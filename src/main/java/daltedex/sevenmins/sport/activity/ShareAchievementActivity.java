/*
 * Shows an achievement badge as a card and lets the user share it. onCreate runs three steps in
 * order. initViews reads the SMAchievement from the launching intent and fills the card.
 * setupShareKit sets up one ShareManager with title, text, preview image, link, token and URL.
 * bindShareClicks attaches the four share buttons. Facebook, Twitter and Instagram render the card
 * view to an image file and pass its path to that ShareManager before calling performAction; the
 * others button sends text only. The lazily built spinner and the forwarding in onActivityResult
 * both depend on that same ShareManager.
 */
package daltedex.sevenmins.sport.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.colibrow.sharekits.ShareManager;
import com.daltedex.colibrow.sharekits.listener.RegionListener;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.model.SMAchievement;
import daltedex.sevenmins.sport.utils.AchievementUtils;
import daltedex.sevenmins.sport.utils.ShareUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class ShareAchievementActivity extends AppCompatActivity {

    /**
     * Root of the badge card; its on-screen rendering is what saveViewAsImage turns into the
     * shared image, so anything drawn inside it appears in the post.
     */
    private LinearLayout shareCard;
    /**
     * Created once in setupShareKit and used by every share button, which is why each image click
     * sets the image path again before acting.
     */
    private ShareManager shareKit;
    /**
     * Built on first use by getLoadingDialog, so it stays null until the Facebook button is
     * pressed.
     */
    private ProgressDialog loadingDialog;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView instagramButton;
    private ImageView othersButton;
    /**
     * Set from the intent extra in initViews; every later method reads its type and p_id, so the
     * activity expects this extra to be present.
     */
    private SMAchievement achievement;


    /**
     * The order is required: initViews sets achievement and the button fields, setupShareKit calls
     * buildShareText which reads achievement, and bindShareClicks needs both the buttons and
     * shareKit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupShareKit();
        bindShareClicks();
    }

    /**
     * Records the back event after the default handling has run.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        bbase.usage().record("Achi_Badge_Back_Click", AbTestHelper.getAbtestName());
    }

    /**
     * Reads the achievement, inflates the layout, logs the page-view events, then fills the card
     * with a type label, the share text, the badge icon and the name.
     */
    private void initViews() {
        achievement = (SMAchievement) getIntent().getSerializableExtra("CURRENT_ACHIEVEMENT");

        setContentView(R.layout.layout_share_dialog);

        // Makes the window fill the screen in both directions instead of keeping its default size.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        bbase.usage().record("Achi_Share_Badge_PV", AbTestHelper.getAbtestName());
        UsageCommon.cRecordByDay("Achi_Share_Badge_UV");

        shareCard = (LinearLayout) findViewById(R.id.share_card);
        TextView textView = (TextView) findViewById(R.id.share_text);
        ImageView imageView = (ImageView) findViewById(R.id.share_achievement_icon);
        ShareAchievementActivity.this.facebookButton = (ImageView) ShareAchievementActivity.this.findViewById(R.id.shareFacebook);
        ShareAchievementActivity.this.twitterButton = (ImageView) ShareAchievementActivity.this.findViewById(R.id.shareTwitter);
        ShareAchievementActivity.this.instagramButton = (ImageView) ShareAchievementActivity.this.findViewById(R.id.shareInstagram);
        ShareAchievementActivity.this.othersButton = (ImageView) ShareAchievementActivity.this.findViewById(R.id.shareOthers);
        ImageView closeButton = (ImageView) findViewById(R.id.btn_cancel);
        TextView shareTypeView = (TextView) findViewById(R.id.share_type);
        TextView shareCountView = (TextView) findViewById(R.id.share_content);
        // Only the three known type strings get a label; any other type keeps the layout's text,
        // while buildShareText still uses the workout wording for it.
        if (achievement.getType().equals("TYPE_COMBOS")) {
            shareTypeView.setText(getResources().getString(R.string.combo));
        } else if (achievement.getType().equals("TYPE_DAYS")) {
            shareTypeView.setText(getResources().getString(R.string.total_day));
        } else if (achievement.getType().equals("TYPE_WORKOUTS")) {
            shareTypeView.setText(getResources().getString(R.string.workouts));
        }
        shareCountView.setText(buildShareText());

        // close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("Achi_Badge_Cancel_Click", AbTestHelper.getAbtestName());
                finish();
            }
        });


        //acheivement_icon
        Drawable icon = AchievementUtils.getAchievementIcon(achievement.isComplete, achievement.p_id);
        // A null icon or name keeps whatever the layout shows by default.
        if (icon != null) {
            imageView.setImageDrawable(icon);
        }

        //title
        String name = AchievementUtils.getAchievementName(achievement.p_id);
        if (name != null) {
            textView.setText(name);
        }
    }

    /**
     * Picks a format string by achievement type and fills it with the count from AchievementUtils;
     * e.g. TYPE_DAYS uses badge_total_day_share, and any type other than TYPE_COMBOS or TYPE_DAYS
     * uses the workout template.
     */
    private String buildShareText() {
        String shareText;
        if (achievement.type.equals("TYPE_COMBOS")) {
            shareText = String.format(getResources().getString(R.string.badge_combo_share),
                    AchievementUtils.getAchievementCount(achievement.p_id, achievement.type));
        } else if (achievement.type.equals("TYPE_DAYS")) {
            shareText = String.format(getResources().getString(R.string.badge_total_day_share),
                    AchievementUtils.getAchievementCount(achievement.p_id, achievement.type));
        } else {
            shareText = String.format(getResources().getString(R.string.badge_workout_share),
                    AchievementUtils.getAchievementCount(achievement.p_id, achievement.type));
        }

        return shareText;
    }

    /**
     * Needs achievement already loaded, since the description comes from buildShareText. A
     * malformed URL string only prints the stack trace, leaving the URL unset, and setup still
     * completes.
     */
    private void setupShareKit() {
        shareKit = new ShareManager(this);
        shareKit.setTitle(getResources().getString(R.string.share_default_title));
        shareKit.setDescription(buildShareText());
        shareKit.setInvitePreviewImageUrl("http://cdn.example/default/campaign/7fit/7fit.webp");
        shareKit.setInviteAppLinkUrl("https://fb.me/YOUR_APP_LINK_ID");
        shareKit.setToken(TokenProvider.getToken(this));
        try {
            URL url = new URL(getResources().getString(R.string.exercise_done_twitter_url));
            shareKit.setUrl(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void bindShareClicks() {
        // Facebook is the only action that shows the blocking spinner; it stays up until the
        // listener reports region 100, 101 or 102, and is dismissed at once if the card could not
        // be saved.
        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareAchievementActivity.this.getLoadingDialog().show();
                bbase.usage().record("Share_Facebook_Click", AbTestHelper.getAbtestName());
                // TextUtils.isEmpty covers both null and an empty string, so either result means
                // no image was written and nothing is sent.
                String path = ShareUtils.saveViewAsImage(shareCard);
                if (!TextUtils.isEmpty(path)) {
                    shareKit.setImagePath(path);
                    shareKit.setShareListener(new RegionListener() {
                        @Override
                        public void onRegionChanged(int validRegion) {
                            if (validRegion == 100 || validRegion == 101 || validRegion == 102) {
                                ShareAchievementActivity.this.getLoadingDialog().dismiss();
                            }
                        }
                    });
                    shareKit.performAction(0);
                } else {
                    ShareAchievementActivity.this.getLoadingDialog().dismiss();
                    bbase.loge("aaa", "cant share");
                }
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bbase.usage().record("Share_Twitter_Click", AbTestHelper.getAbtestName());
                String path = ShareUtils.saveViewAsImage(shareCard);
                if (!TextUtils.isEmpty(path)) {
                    // Sets the description again before tweeting; here it is the same
                    // buildShareText value that setupShareKit already gave it.
                    shareKit.setDescription(buildShareText());
                    shareKit.setImagePath(path);
                    shareKit.performAction(1);
                } else {
                    bbase.loge("aaa", "cant share");
                }
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bbase.usage().record("Share_Instagram_Click", AbTestHelper.getAbtestName());
                String path = ShareUtils.saveViewAsImage(shareCard);
                if (!TextUtils.isEmpty(path)) {
                    // Instagram gets only the new image path; the description stays as last set.
                    shareKit.setImagePath(path);
                    shareKit.performAction(2);
                } else {
                    bbase.loge("aaa", "cant share");
                }
            }
        });

        othersButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bbase.usage().record("Share_Others_Click", AbTestHelper.getAbtestName());
                // This path shares text alone and does not render the card.
                ShareUtils.shareText(buildShareText());
            }
        });
    }

    /**
     * Creates the dialog once and reuses it; setCancelable(false) means back cannot close it, so
     * only the region callback or a failed save dismisses it.
     */
    private ProgressDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage("Loading ...");
            loadingDialog.setCancelable(false);
        }
        return loadingDialog;
    }

    /**
     * Results from activities started during a share go to shareKit's callback manager; shareKit
     * is created in onCreate, before any share can start.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        shareKit.getCallbackManager().onActivityResult(requestCode, resultCode, intent);
    }

}
