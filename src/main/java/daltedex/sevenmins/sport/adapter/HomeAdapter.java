/*
 * Builds the home screen list from a header, new-achievement notices, one native ad slot, program
 * rows and a footer, choosing each slot's kind from the purchase state and the
 * APP_OPEN_DIFF_ADVIEW preference. getItemViewType picks the type, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder recomputes the same offsets to find which achievement or
 * program a row shows. The ad slot loads through three callbacks built in the constructor, which
 * share the adLoading flag, the current adView and the last fetched nativeAds. Click handlers cast
 * the context to MainActivity, so the adapter must be built with that activity.
 */
package daltedex.sevenmins.sport.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.business.func.ads.AdsManager;
import com.daltedex.business.func.ads.BBaseAdView;
import com.daltedex.business.func.noah.usage.UsageConst;
import com.daltedex.business.utils.SharePreUtils;
import com.mobutils.android.mediation.core.Ads;
import com.mobutils.android.mediation.core.NativeAds;

import daltedex.sevenmins.sport.PurchaseManager;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.activity.ThirtyDaysActivity;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.AbstractModels;
import daltedex.sevenmins.sport.model.ProgrameModel;
import daltedex.sevenmins.sport.utils.AchievementUtils;
import daltedex.sevenmins.sport.utils.RemoteSwitchConfig;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Programs in display order; when purchased, the first one is pulled up to position 1 and the
     * rest follow the ad.
     */
    private List<ProgrameModel> programs;

    /**
     * Achievement keys passed to AchievementUtils for icon and name, one row each, placed after
     * the header and, when purchased, after the pinned first program.
     */
    private List<String> achievements;

    private Context context;
    private NativeAds nativeAds;

    /**
     * Container of the ad row bound most recently; refreshAd and the ad callbacks act on whichever
     * holder last set it.
     */
    private BBaseAdView adView;
    private View headerView = null;
    private View footerView = null;
    /**
     * True while a load is in flight; refreshAd starts no new load while it is set, and every
     * outcome of canLoadCallback clears it.
     */
    private boolean adLoading = false;
    /**
     * Ad id read once in the constructor and used for every show, lookup and page-view call.
     */
    private int davinciId;

    private AdsManager.OnCheckAdCanLoadCallBack canLoadCallback;
    private Ads.OnAdsClickListener adClickListener;
    private AdsManager.OnNativeAdFetchCallback nativeAdCallback;

    public HomeAdapter(Context con, List<ProgrameModel> pnames, List<String> list) {
        context = con;
        programs = pnames;
        achievements = list;
        // Takes the entry at index 1 of the account's other ads and casts it to ADBean to get the
        // ad id.
        AccountConfig.ADBean adBean = (AccountConfig.ADBean) bbase.account().getAds().getOthers().get(1);
        davinciId = adBean.getDavinciId();
        // The three callbacks refer to each other through fields rather than locals, so assigning
        // them in this order works; all are set before refreshAd first runs from onBindViewHolder.
        canLoadCallback = new AdsManager.OnCheckAdCanLoadCallBack() {
            @Override
            public void OnSuccess() {
                try {
                    // Shows the ad in adView with the large layout; adLoading is cleared both when
                    // this returns and when it throws, so a failure does not block later
                    // refreshes.
                    bbase.ads().showAdByNativeUseBBaseAdView(davinciId,
                            adView, R.layout.ads_dialog_style_large_layout, adClickListener, nativeAdCallback);
                    adLoading = false;
                } catch (Exception e) {
                    adLoading = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void OnError() {
                adLoading = false;
            }

            @Override
            public void OnTokenFail() {
                adLoading = false;
            }
        };

        adClickListener = new Ads.OnAdsClickListener() {
            @Override
            public void onAdsClick() {
                try {
                    bbase.usage().record(UsageConst.AD_CLICK(bbase.ads().findAdById(davinciId).getSourceName()), AbTestHelper.getAbtestName());
                    // reload the ad a second after it was clicked
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                adView.setVisibility(View.GONE);
                                if (adView != null) {
                                    adView.removeAllViews();
                                }
                                // Unlike refreshAd, this path ignores adLoading and expiry and
                                // always starts a new load after hiding and emptying the
                                // container.
                                adLoading = true;
                                bbase.ads().bbaseAdPV(bbase.ads().findAdById(davinciId).getSourceName());
                                bbase.ads().checkAdCanLoad(canLoadCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A fetched ad is kept in nativeAds so refreshAd can reuse it until it expires, and the
        // container is made visible; on failure the container stays hidden as the caller that
        // started the load left it.
        nativeAdCallback = new AdsManager.OnNativeAdFetchCallback() {
            @Override
            public void onSuccess(NativeAds nativeAds) {
                try {
                    HomeAdapter.this.nativeAds = nativeAds;
                    adView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed() {
            }
        };
    }

    /**
     * Hides the slot, then either starts a load or shows the cached ad. A load starts only when
     * none is running and there is no ad or it has expired; if a load is running with no cached
     * ad, the slot stays hidden until nativeAdCallback shows it.
     */
    private void refreshAd() {
        adView.setVisibility(View.GONE);
        if (!adLoading && (nativeAds == null || (nativeAds != null && nativeAds.isExpired()))) {
            if (adView != null) {
                adView.removeAllViews();
            }
            adLoading = true;
            // A page view is recorded for the ad's source before the can-load check, which answers
            // through canLoadCallback.
            bbase.ads().bbaseAdPV(bbase.ads().findAdById(davinciId).getSourceName());
            bbase.ads().checkAdCanLoad(canLoadCallback);
        } else {
            if (nativeAds != null) {
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Position 0 is always typed as a header, and onCreateViewHolder builds a header holder only
     * when this view is non-null, so it should be set before the list is laid out.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    @Override
    public int getItemCount() {

        // Three slots are added to the programs and achievements: header, ad and footer. Example:
        // 3 programs and 2 achievements give 8 rows.
        return programs.size() + achievements.size() + 3;
    }

    // 0: header, 1: ad, 2: program, 3: achievement, 4: footer
    @Override
    public int getItemViewType(int position) {
        // Example with 2 achievements, 3 programs, not purchased and the preference off: 0 header,
        // 1-2 achievements, 3 ad, 4-6 programs, 7 footer. With the preference on, the ad moves to
        // 4 and position 3 becomes a program. When purchased, position 1 is a program and every
        // later slot moves one position later.
        int viewType = 0;
        if (position == 0) {
            viewType = 0;
        } else {
            boolean isPurchased = PurchaseManager.getInstance().isPurchased();
            if (position == 1 && isPurchased) {
                viewType = 2;
            } else {
                // The purchased offset skips over the program pinned at position 1.
                if (position < 1 + achievements.size() + (isPurchased ? 1 : 0)) {
                    viewType = 3;
                } else {

                    // The preference moves the ad one row later, so one program sits between the
                    // achievements and the ad.
                    boolean openDiffAd = SharePreUtils.getInstance().getBoolean("APP_OPEN_DIFF_ADVIEW", false);
                    if (openDiffAd && position == 2 + achievements.size() + (isPurchased ? 1 : 0)) {
                        viewType = 1;
                    } else {
                        if (position == 1 + achievements.size() + (isPurchased ? 1 : 0) && !openDiffAd) {
                            viewType = 1;
                        } else if (position == (getItemCount() - 1) && footerView != null) {
                            viewType = 4;
                        } else {
                            viewType = 2;
                        }
                    }
                }
            }
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views belong to the caller and are not bound here.
        if (position == 0 && headerView != null) {
            return;
        }
        boolean isPurchased = PurchaseManager.getInstance().isPurchased();
        if (position == getItemCount() - 1 && footerView != null) {
            return;
        }
        if (holder instanceof AdHolder) {
            // Each bind of the ad row points adView at this holder's container, so the shared ad
            // callbacks act on the row bound last; nothing loads unless the remote switch
            // seven_workout_0 is on.
            adView = ((AdHolder) holder).adContainer;
            if (RemoteSwitchConfig.getInstance().isSwitchEnabled("seven_workout_0")) {
                refreshAd();
            }
        } else {
            if (holder instanceof AchievementHolder) {
                final AchievementHolder achievementHolder = (AchievementHolder) holder;

                // Converts the adapter position into an index into achievements by removing the
                // header and, when purchased, the pinned program. Example: purchased with a
                // header, position 2 becomes index 0.
                position = position - (isPurchased ? 1 : 0) - (headerView != null ? 1 : 0);

                final String str = achievements.get(position);

                achievementHolder.iconView.setImageDrawable(AchievementUtils.getAchievementIcon(true, str));
                achievementHolder.nameView.setText(AchievementUtils.getAchievementName(str));
                // A row shows until a tap on any of them clears the three flags.
                boolean dismissed = !SharePreUtils.getInstance().getBoolean("NEW_ACHIEVEMENT_HASCOMBOS", false)
                        && !SharePreUtils.getInstance().getBoolean("NEW_ACHIEVEMENT_HASDAYS", false)
                        && !SharePreUtils.getInstance().getBoolean("NEW_ACHIEVEMENT_HASWORKOUTS", false);
                achievementHolder.contentView.setVisibility(dismissed ? View.GONE : View.VISIBLE);
                // A tap switches MainActivity to tab 2 and hides this row at once; other
                // achievement rows hide only when they are next bound.
                achievementHolder.contentView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        ((MainActivity) context).selectTab(2);
                        SharePreUtils.getInstance().putBoolean("NEW_ACHIEVEMENT_HASCOMBOS", false);
                        SharePreUtils.getInstance().putBoolean("NEW_ACHIEVEMENT_HASDAYS", false);
                        SharePreUtils.getInstance().putBoolean("NEW_ACHIEVEMENT_HASWORKOUTS", false);
                        achievementHolder.contentView.setVisibility(View.GONE);
                    }
                });

            }

            if (holder instanceof ProgramHolder) {
                final ProgramHolder programHolder = (ProgramHolder) holder;

                AbstractModels program = null;
                // The program index must mirror getItemViewType's layout for the same purchase
                // state and preference.
                if (PurchaseManager.getInstance().isPurchased()) {
                    if (position == 1) {
                        program = programs.get(0);
                    } else {
                        // Purchased: programs[0] already sits at position 1, so rows after the ad
                        // map from index 1 onward. Example with 2 achievements and the preference
                        // off: position 5 gives 5-3-2=0, then 1; position 6 gives 2. With the
                        // preference on, the program at position 4 gives -1, which maps to 1.
                        int pos = position - 3 - achievements.size();
                        pos = pos < 0 ? 1 : pos + 1;
                        bbase.loge("eeee1", "" + pos);
                        // Keeps the index no larger than the last program's, so an offset mismatch
                        // repeats the last program instead of reading past the list.
                        pos = pos >= programs.size() ? programs.size() - 1 : pos;
                        bbase.loge("eeee2", "" + pos);
                        program = programs.get(pos);
                    }
                } else {
                    // Not purchased: the header, achievements and ad come before the programs.
                    // Example with 2 achievements: position 4 gives 0; with the preference on,
                    // position 3 gives -1 and is raised to 0.
                    int pos = (position - 2 - achievements.size()) < 0 ? 0 : (position - 2 - achievements.size());
                    pos = pos >= programs.size() ? programs.size() - 1 : pos;
                    program = programs.get(pos);
                }
                if (program != null) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getWidth();
                    bbase.loge("eeee", program.get_id());
                    // The health-report panel, start button and its handler are reset first,
                    // because a recycled holder may still carry them from the health_report row or
                    // from a program that is not unlocked.
                    programHolder.healthReportLayout.setVisibility(View.GONE);
                    programHolder.startButton.setVisibility(View.VISIBLE);
                    programHolder.startButton.setOnClickListener(null);
                    if(program.get_id().equals("health_report")){
                        // Without a purchase, this row hides the start button and returns with
                        // name and description empty.
                        if(!isPurchased){
                            programHolder.startButton.setVisibility(View.GONE);
                            programHolder.programName.setText("");
                            programHolder.programDesc.setText("");
                            return;
                        }
                        // Tapping the report clears the purchase flag, so later getItemViewType
                        // and onBindViewHolder calls use the unpurchased offsets; it then switches
                        // to tab 1 and broadcasts REFRESH_FRAGMENT_BROADCAST.
                        programHolder.healthReportLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PurchaseManager.getInstance().setPurchased(false);
                                ((MainActivity) context).selectTab(1);

                                Intent intent = new Intent();
                                intent.setAction("REFRESH_FRAGMENT_BROADCAST");
                                context.sendBroadcast(intent);
                            }
                        });
                        programHolder.healthReportLayout.setVisibility(View.VISIBLE);
                        programHolder.startButton.setVisibility(View.GONE);
                    }else if (!program.isIsUnlock()) {
                        // program is assigned more than once, so the listener captures this final
                        // copy instead.
                        final AbstractModels p = program;
                        programHolder.startButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Intent intent = new Intent(context, ThirtyDaysActivity.class);
                                bbase.usage().record(UsageCommon.Program_Item_Click(p.get_id()), AbTestHelper.getAbtestName());
                                intent.putExtra("CURRENT_PROGRAM", p);
                                context.startActivity(intent);
                                ((MainActivity) context).overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                            }
                        });
                    }
                    String p_pid = program.get_id();
                    String name = "";
                    String desc = "";
                    // A failed lookup leaves the name or description empty.
                    try {
                        name = SMDataHelper.getSMName(p_pid, SMDataHelper.SM_NAME_TYPE.PROGRAME_NAME);
                        desc = SMDataHelper.getSMName(p_pid, SMDataHelper.SM_NAME_TYPE.PROGRAME_DESC);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only hiit and tabata ids change the image and stars; other ids show the
                    // layout's defaults.
                    programHolder.programImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.classic));
                    programHolder.starSecond.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_dark));
                    programHolder.starThird.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_dark));
                    if (p_pid.contains("hiit")) {
                        programHolder.programImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.hiit));
                        programHolder.starSecond.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_light));
                    } else if (p_pid.contains("tabata")) {
                        programHolder.programImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tabata));
                        programHolder.starSecond.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_light));
                        programHolder.starThird.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_light));
                    }


                    programHolder.programName.setText(name);
                    programHolder.programDesc.setText(desc);
                }
            }

        }
    }

    /**
     * Maps each type from getItemViewType to a holder: 2 is a program, 1 the ad, 3 an achievement,
     * and 0 and 4 wrap the caller's header and footer views.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.program_item_view, parent, false);
            holder = new ProgramHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_recycler_adcontainer, parent, false);
            holder = new AdHolder(itemView);

        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_new_achievement, parent, false);
            holder = new AchievementHolder(itemView);

        } else if (viewType == 0 && headerView != null) {
            holder = new RecyclerView.ViewHolder(headerView) {
            };
        } else if (viewType == 4 && footerView != null) {
            holder = new RecyclerView.ViewHolder(footerView) {
            };
        }
        return holder;
    }

    /**
     * Caches the program row's views; healthReportLayout is the panel shown in place of the start
     * button on the health_report row.
     */
    class ProgramHolder extends RecyclerView.ViewHolder {

        TextView programName;
        TextView programDesc;
        TextView startText;
        LinearLayout startButton;
        ImageView starSecond;
        ImageView starThird;
        RelativeLayout healthReportLayout;
        ImageView programImg;

        public ProgramHolder(View v) {
            super(v);
            healthReportLayout = (RelativeLayout) v.findViewById(R.id.health_report);
            programName = (TextView) v.findViewById(R.id.program_name);
            programDesc = (TextView) v.findViewById(R.id.program_desc);
            startText = (TextView) v.findViewById(R.id.tvStart);
            startButton = (LinearLayout) v.findViewById(R.id.btn_start);
            starSecond = (ImageView) v.findViewById(R.id.star_second);
            starThird = (ImageView) v.findViewById(R.id.star_third);
            programImg = (ImageView) v.findViewById(R.id.program_img);

        }
    }

    /**
     * Holds the container the ad is rendered into; onBindViewHolder hands it to the adapter's
     * adView.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        BBaseAdView adContainer;

        public AdHolder(View v) {
            super(v);
            adContainer = (BBaseAdView) v.findViewById(R.id.ad_container);
        }
    }

    /**
     * contentView is the part that hides once the new-achievement flags are cleared.
     */
    class AchievementHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;
        FrameLayout contentView;

        public AchievementHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.achievement_name);
            iconView = (ImageView) v.findViewById(R.id.achievement_icon);
            contentView = (FrameLayout) v.findViewById(R.id.achievement_content);
        }
    }

}
