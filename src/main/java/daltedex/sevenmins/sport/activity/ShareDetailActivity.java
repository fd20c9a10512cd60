/*
 * Shows a summary card for a finished workout program and lets the user share it as an image or as
 * text. onCreate first copies the launching intent's extras into string and flag fields. It then
 * binds and sizes the views and fills the card from those fields according to programShareType.
 * Last, it builds the shared ShareManager and wires the buttons. buildShareText turns the same
 * fields into the message used as the ShareManager's default description and by the Twitter and
 * others buttons. Facebook, Twitter and Instagram render captureView to an image file and pass its
 * path to the ShareManager before performAction; the lazily made spinner covers only the Facebook
 * flow.
 */
package daltedex.sevenmins.sport.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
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
import daltedex.sevenmins.sport.utils.ShareUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class ShareDetailActivity extends BaseActivity {
    private ImageView backgroundView;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ProgressDialog loadingDialog;
    private ImageView instagramButton;
    private ImageView othersButton;
    private ImageView closeButton;
    /**
     * The card rendered to an image for sharing; initViews sizes it from the screen width.
     */
    private CardView captureView;
    private LinearLayout daysView;
    private TextView programNameView;
    private TextView programCountsView;
    private TextView programTimesView;
    private TextView programKcalView;
    private TextView programKcalUnitView;
    private TextView programDaysUnitView;
    private TextView programDaysView;
    private TextView programExercisesView;
    private TextView programExercisesUnitView;
    private TextView doneView;

    /**
     * Created once in initShareKit and shared by all share buttons and onActivityResult, so a
     * description set by one button remains for the next.
     */
    private ShareManager shareKit;

    /**
     * These defaults last only when the intent has no extras bundle; with a bundle, readExtras
     * overwrites each one, and a missing string key becomes null.
     */
    private String programName = "";
    private String currentProgram = "";
    private String programCounts = "";
    private String programTimes = "";
    private String programKcal = "";
    private String programDay = "";
    private String programExercises = "";
    /**
     * Parsed as the second number in the type-0 share text and not shown on the card.
     */
    private String programCircuits = "";
    /**
     * True hides the days row in initViews.
     */
    private boolean needsShowDay = false;
    /**
     * True drops the program name from the type-1 share text.
     */
    private boolean needsShowTotal = false;
    /**
     * Selects how the card and text are built; 0 and 1 are handled, and any other value leaves the
     * card fields untouched and the share text empty.
     */
    private int programShareType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_layout_share_detail;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.MAIN_PAGE;
    }

    /**
     * Calls buildShareText, so readExtras must already have run, and for type 0 the counts,
     * circuits and kcal extras must parse as integers. A malformed URL string only prints the
     * stack trace and leaves the URL unset.
     */
    private void initShareKit() {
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

    private void showProgramData() {
        // programTimes must hold at least two space-separated parts: the first goes to the counts
        // view and the second to the times view, e.g. "3 21" shows 3 and 21.
        String[] programTimesSplitsList = programTimes.split(" ");
        if (programShareType == 0) {
            programKcalUnitView.setText(getResources().getString(R.string.exercise_kcal));
            programDaysUnitView.setText(getResources().getString(R.string.min));
            programExercisesUnitView.setText(getResources().getString(R.string.exercises));
            programNameView.setText(programName);
            programCountsView.setText("" + programTimesSplitsList[0]);
            programTimesView.setText("" + programTimesSplitsList[1]);
            programExercisesView.setText(programExercises);
            programKcalView.setText(programKcal);

            // The first of tabata, hiit or classic found in currentProgram decides the days value
            // and background, tabata giving 4 and the other two 7; an id matching none keeps the
            // layout's days text and background.
            if (currentProgram.contains("tabata")) {
                programDaysView.setText("4");
                backgroundView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.share_tabata_seven_day_challenge));
            } else if (currentProgram.contains("hiit")) {
                programDaysView.setText("7");
                backgroundView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.share_hiit_seven_day_challenge));
            } else if (currentProgram.contains("classic")) {
                programDaysView.setText("7");
                backgroundView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.share_classic_seven_day_challenge));
            }

        } else if (programShareType == 1) {
            // Type 1 switches the units to days and circuits and shows programDay instead of a
            // fixed count, keeping the layout background.
            programKcalUnitView.setText(getResources().getString(R.string.exercise_kcal));
            programDaysUnitView.setText(getResources().getString(R.string.days));
            programExercisesUnitView.setText(getResources().getString(R.string.circuits));
            programNameView.setText(programName);
            programCountsView.setText("" + programTimesSplitsList[0]);
            programTimesView.setText("" + programTimesSplitsList[1]);
            programExercisesView.setText(programExercises);
            programKcalView.setText(programKcal);
            programDaysView.setText(programDay);
        }
    }

    /**
     * getBoolean and getInt give false and 0 for absent keys, so a bundle without
     * PROGRAM_SHARE_TYPE produces the type-0 card.
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            needsShowDay = extras.getBoolean("NEEDS_SHOW_DAY");
            needsShowTotal = extras.getBoolean("NEEDS_SHOW_TOTAL");
            programShareType = extras.getInt("PROGRAM_SHARE_TYPE");
            programName = extras.getString("PROGRAM_NAME");
            currentProgram = extras.getString("CURRENT_PROGRAM");
            programCounts = extras.getString("PROGRAM_COUNTS");
            programTimes = extras.getString("PROGRAM_TIMES");
            programKcal = extras.getString("PROGRAM_KCAL");
            programCircuits = extras.getString("PROGRAM_CIRCUITS");
            programDay = extras.getString("PROGRAM_DAY");
            programExercises = extras.getString("PROGRAM_EXERCISES");
        }
    }

    private void bindClickListeners() {
        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The spinner stays up until the listener reports region 100, 101 or 102, or is
                // dismissed at once when the card could not be saved; it is the only button that
                // shows it.
                getLoadingDialog().show();
                bbase.usage().record("Share_Facebook_Click", AbTestHelper.getAbtestName());
                String path = ShareUtils.saveViewAsImage(captureView);
                // TextUtils.isEmpty treats both null and an empty path as a failed save, and then
                // nothing is sent.
                if (!TextUtils.isEmpty(path)) {
                    shareKit.setImagePath(path);
                    shareKit.setShareListener(new RegionListener() {
                        @Override
                        public void onRegionChanged(int validRegion) {
                            if (validRegion == 100 || validRegion == 101 || validRegion == 102) {
                                getLoadingDialog().dismiss();
                            }
                        }
                    });
                    shareKit.performAction(0);
                } else {
                    getLoadingDialog().dismiss();
                    bbase.loge("aaa", "cant share");
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bbase.usage().record("Share_Close_Click", AbTestHelper.getAbtestName());
                finish();
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bbase.usage().record("Share_Twitter_Click", AbTestHelper.getAbtestName());
                String path = ShareUtils.saveViewAsImage(captureView);
                if (!TextUtils.isEmpty(path)) {
                    // Twitter gets only the text before the first "http" in the message, while a
                    // message without "http" is sent whole. This shortened description stays on
                    // shareKit for later Facebook or Instagram shares, since no other code here
                    // sets it back.
                    shareKit.setDescription(buildShareText().split("http")[0]);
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
                String path = ShareUtils.saveViewAsImage(captureView);
                if (!TextUtils.isEmpty(path)) {
                    // Instagram gets only the new image path; the description is whatever was last
                    // set.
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
                // Shares the full message as text only, without rendering the card.
                ShareUtils.shareText(buildShareText());
            }
        });
    }

    /**
     * Binds the views and sizes captureView. needsShowDay must already be read, because it decides
     * whether the days row is shown.
     */
    private void initViews() {
        programNameView = (TextView) findViewById(R.id.program_name);
        programCountsView = (TextView) findViewById(R.id.program_counts);
        programDaysView = (TextView) findViewById(R.id.program_days);
        captureView = (android.support.v7.widget.CardView) findViewById(R.id.capture_view);
        programKcalView = (TextView) findViewById(R.id.program_kcal);
        programKcalUnitView = (TextView) findViewById(R.id.program_kcal_unit);
        programDaysUnitView = (TextView) findViewById(R.id.program_days_unit);
        doneView = (TextView) findViewById(R.id.iveDone);
        programExercisesUnitView = (TextView) findViewById(R.id.program_exercises_unit);

        facebookButton = (ImageView) findViewById(R.id.shareFacebook);
        twitterButton = (ImageView) findViewById(R.id.shareTwitter);
        programTimesView = (TextView) findViewById(R.id.program_times);
        instagramButton = (ImageView) findViewById(R.id.shareInstagram);
        othersButton = (ImageView) findViewById(R.id.shareOthers);
        programExercisesView = (TextView) findViewById(R.id.program_exercises);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        daysView = (LinearLayout) findViewById(R.id.days_view);
        backgroundView = (ImageView) findViewById(R.id.share_background);

        // A true needsShowDay hides the days row, and false shows it.
        daysView.setVisibility(needsShowDay ? View.GONE : View.VISIBLE);

        int windowWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        final float left_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                32f, getResources().getDisplayMetrics());
        final float right_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16f, getResources().getDisplayMetrics());
        float middle_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                42f, getResources().getDisplayMetrics());
        // The card is the screen width minus 32dp wide and that width divided by 1.905 tall, with
        // 16dp side margins and a 42dp top margin; e.g. 1080px at density 3 gives 1080 - 96 =
        // 984px by 516px, with 48px side and 126px top margins.
        final int roundedCornerRadius = (int) (windowWidth - left_margin);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(roundedCornerRadius, (int) (roundedCornerRadius / 1.905f));
        layoutParams.setMargins((int) right_margin, (int) middle_margin, (int) right_margin, 0);
        captureView.setLayoutParams(layoutParams);
    }

    private String buildShareText() {
        String shareText = "";

        if (programShareType == 0) {
            String shareTextTemplate;
            // programCounts picks the template: "1" or less gives single_program_share, e.g. "3"
            // gives single_program_shares. It and the two values below must be decimal integer
            // strings or Integer.valueOf throws.
            if (Integer.valueOf(programCounts) <= 1) {
                shareTextTemplate = getResources().getString(R.string.single_program_share);
            } else {
                shareTextTemplate = getResources().getString(R.string.single_program_shares);
            }
            int singleSharedKcal = Integer.valueOf(programCircuits);
            int multiShareKcal = Integer.valueOf(programKcal);
            // The format receives the program name, then the number parsed from programCircuits,
            // then the one from programKcal.
            shareText = String.format(shareTextTemplate, programName, singleSharedKcal, multiShareKcal);
        } else if (programShareType == 1) {
            // The exercise_record_share template gets an empty prefix when needsShowTotal is set,
            // otherwise the name followed by a comma, then programCounts and programKcal as
            // strings.
            shareText = getActivity().getResources().getString(R.string.exercise_record_share);
            if (needsShowTotal) {
                shareText = String.format(shareText, "", programCounts, programKcal);
            } else {
                shareText = String.format(shareText, programName + ",", programCounts, programKcal);
            }
        }

        return shareText;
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
     * is created in onCreate, before any share can begin.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        shareKit.getCallbackManager().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readExtras must come first, because initViews reads needsShowDay and the next two calls
        // read the fields. initShareKit creates shareKit, which the click listeners and
        // onActivityResult use.
        readExtras();
        initViews();
        showProgramData();
        initShareKit();
        bindClickListeners();
    }

    /**
     * Logs the page view on every resume, including each return from another activity, together
     * with the day-based event.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bbase.usage().record("Share_Page_Show_PV", AbTestHelper.getAbtestName());
        UsageCommon.cRecordByDay("Share_Page_Show_UV");
    }
}
