/*
 * Shows the user's latest BMI as a report card, then offers to share it. initViews fills in the
 * BMI, its category, the weight and height in the recorded units, and a list of programs suggested
 * for that BMI; with no BMI saved it finishes instead. onCreate then configures a ShareManager and
 * binds four share buttons. Each button captures the card view to an image file at click time and
 * hands it to the share kit, or to ShareUtils for the generic option. onActivityResult forwards
 * results to the share kit's callback manager.
 */
package daltedex.sevenmins.sport.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.colibrow.sharekits.ShareManager;
import com.daltedex.colibrow.sharekits.listener.RegionListener;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.adapter.HealthReportAdapter;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.database.bmi.SMBMI;
import daltedex.sevenmins.sport.utils.AchievementUtils;
import daltedex.sevenmins.sport.utils.ProgramHelper;
import daltedex.sevenmins.sport.utils.ShareUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class HealthReportActivity extends BaseActivity {

    private ShareManager shareKit;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView instagramButton;
    private ImageView othersButton;
    private ProgressDialog progressDialog;
    private CardView captureView;
    /**
     * Latest saved BMI record; null means there is nothing to report, so the activity finishes.
     */
    private SMBMI bmiData;

    private void initViews() {
        // The page view is recorded before the null check, so a visit is counted even when the
        // activity closes at once.
        bbase.usage().record("Health_Report_Show_PV", AbTestHelper.getAbtestName());
        UsageCommon.cRecordByDay("Health_Report_Show_UV");
        setToolbarTitle(getResources().getString(R.string.health_report));

        bmiData = AchievementUtils.getLatestBmi();
        if (bmiData == null) {
            finish();
            return;
        }

        captureView = (CardView) findViewById(R.id.capture_view);
        TextView currentBMI = (TextView) findViewById(R.id.currentBMI);
        TextView currentHeight = (TextView) findViewById(R.id.currentHeight);
        TextView currentWeight = (TextView) findViewById(R.id.currentWeight);
        TextView currentStatus = (TextView) findViewById(R.id.currentStatus);
        TextView currentStatus2 = (TextView) findViewById(R.id.currentStatus2);

        currentBMI.setText(bmiData.getBmi()+"");
        // The category is split on spaces. A two-word value "A B" puts "A" in currentStatus2 and
        // "B" in currentStatus. A single word hides currentStatus2, and any words after the second
        // are not shown.
        String temp = ProgramHelper.getBmiCategory(bmiData.getBmi());
        String[] tempStatus = temp.split(" ");
        if (tempStatus.length > 1){
            currentStatus2.setText(tempStatus[0]);
            currentStatus.setText(tempStatus[1]);
        } else {
            currentStatus2.setVisibility(View.GONE);
            currentStatus.setText(temp);
        }

        // Weight and height each follow their own unit flag; imperial height reads, for example,
        // "5FT7IN".
        if (bmiData.isKG()){
            currentWeight.setText(bmiData.getWeight_kg() + "KG");
        } else {
            currentWeight.setText(bmiData.getWeight_lb() + "LB");
        }

        if (bmiData.isCM()){
            currentHeight.setText(bmiData.getHeight_cm() + "CM");
        } else {
            currentHeight.setText(bmiData.getHeight_ft() + "FT" + bmiData.getHeight_in() + "IN");
        }

        RecyclerView programRecyclerView = (RecyclerView) findViewById(R.id.suggest_program);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        // Starts the report at the top of the outer ScrollView.
        scrollView.smoothScrollTo(0,0);
        programRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off, the list scrolls together with the outer ScrollView instead
        // of on its own.
        programRecyclerView.setNestedScrollingEnabled(false);
        // Inflated with the RecyclerView as parent for layout params but not attached, because the
        // adapter adds it as the footer.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.workout_bottom, programRecyclerView, false);
        // The suggested programs are chosen from the BMI value by
        // ProgramHelper.getChallengePrograms.
        HealthReportAdapter programeAdapter = new HealthReportAdapter(this, ProgramHelper.getChallengePrograms(bmiData.getBmi()));
        programRecyclerView.setAdapter(programeAdapter);
        programeAdapter.setFooterView(view);

        facebookButton = (ImageView) findViewById(R.id.shareFacebook);
        twitterButton = (ImageView) findViewById(R.id.shareTwitter);
        instagramButton = (ImageView) findViewById(R.id.shareInstagram);
        othersButton = (ImageView) findViewById(R.id.shareOthers);
    }

    /**
     * Sets the shared title, token and link for every share target. If the URL resource is
     * malformed, the error is printed and no URL is set.
     */
    private void initShareKit() {
        shareKit = new ShareManager(this);
        shareKit.setTitle(getResources().getString(R.string.share_default_title));
        shareKit.setDescription("");
        shareKit.setInvitePreviewImageUrl("http://cdn.example/default/campaign/share/share.webp");
        shareKit.setInviteAppLinkUrl("https://fb.me/YOUR_APP_LINK_ID");
        shareKit.setToken(TokenProvider.getToken(this));
        try {
            URL url = new URL(getResources().getString(R.string.exercise_done_twitter_url));
            shareKit.setUrl(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void bindShareButtons() {
        // Needs the buttons and captureView from initViews and shareKit from
        // initShareKit. Each click captures the card again, and an empty path means
        // nothing is shared.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Facebook shows the progress dialog. It is dismissed on event 100, 101 or
                // 102 from the share listener, or at once when capture fails.
                getProgressDialog().show();
                bbase.usage().record("Share_Facebook_Click", AbTestHelper.getAbtestName());
                String path = ShareUtils.captureViewToFile(captureView);
                if (!TextUtils.isEmpty(path)) {
                    shareKit.setImagePath(path);
                    shareKit.setShareListener(new RegionListener() {
                        @Override
                        public void onRegionChanged(int event) {
                            switch (event) {
                                case 100:
                                case 101:
                                case 102:
                                    // No break is needed, since this is the last statement of the
                                    // switch; any other event leaves the dialog showing.
                                    getProgressDialog().dismiss();
                            }

                        }
                    });
                    shareKit.performAction(0);
                } else {
                    getProgressDialog().dismiss();
                    bbase.loge("aaa", "cant share");
                }
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("Share_Twitter_Click", AbTestHelper.getAbtestName());
                String path = ShareUtils.captureViewToFile(captureView);
                if (!TextUtils.isEmpty(path)) {
                    // The Twitter share clears the description again before each share.
                    shareKit.setDescription("");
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
                String path = ShareUtils.captureViewToFile(captureView);
                if (!TextUtils.isEmpty(path)) {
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
                // The Others button hands the captured path straight to ShareUtils.shareImage
                // without going through shareKit.
                ShareUtils.shareImage(ShareUtils.captureViewToFile(captureView));
            }
        });
    }

    /**
     * Creates the dialog once and reuses it for every click. It cannot be cancelled by the user,
     * so only the code paths above dismiss it.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Style 0 is ProgressDialog.STYLE_SPINNER, an indeterminate spinner.
            progressDialog.setProgressStyle(0);
            progressDialog.setMessage("Loading ...");
            progressDialog.setCancelable(false);
        }
        return progressDialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_report;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.NORMAL_BACK;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the share kit so that share flows which return through an
        // activity result can complete.
        shareKit.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // nothing to show without a saved BMI; the activity is already finishing
        if (bmiData == null) {
            return;
        }
        initShareKit();
        bindShareButtons();
    }

}
