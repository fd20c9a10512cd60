/*
 * Shows the pause screen during a workout: the current action's cover image, its position as
 * index/total, its name and an optional native ad. newInstance stores the action and the counts in
 * the arguments, and onCreate reads them back. onViewCreated then finds the views, binds the
 * action and loads the ad. Resume and exit taps are logged and passed on to the host when it
 * implements PauseListener; the host can call release to drop the ad and the listener.
 */
package daltedex.sevenmins.sport.exercise;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daltedex.business.bbase;
import com.daltedex.business.func.hades.BBaseHadesView;
import com.daltedex.business.func.hades.BBaseTemplate;
import com.daltedex.fit.bean.FitCourseAction;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.SMSettings;
import daltedex.sevenmins.sport.bbase.UsageParams;
import daltedex.sevenmins.sport.fragment.BaseFragment;
import daltedex.sevenmins.sport.material.FnMaterial;
import daltedex.sevenmins.sport.material.MaterialAdFactory;
import daltedex.sevenmins.sport.material.ad.InterstitialAd;
import daltedex.sevenmins.sport.utils.LogUtils;

public class WorkoutPauseFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG2 = WorkoutPauseFragment.class.getSimpleName();

    /**
     * index and total are shown exactly as given, so 3 and 10 display as "3/10".
     */
    public static WorkoutPauseFragment newInstance(FitCourseAction action, int currentIndex, int total) {
        WorkoutPauseFragment fragment = new WorkoutPauseFragment();

        Bundle args = new Bundle();
        args.putSerializable("action", action);
        args.putInt("index", currentIndex);
        args.putInt("total", total);

        fragment.setArguments(args);
        return fragment;
    }

    private FrameLayout adRoot;
    private BBaseHadesView adContainer;
    private View resumeButton;
    private View exitButton;
    private ImageView exerciseIcon;
    private TextView percentText;
    private TextView nameText;

    private int index;
    private int total;
    private FitCourseAction action;

    private InterstitialAd pauseAd;
    private PauseListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, index and total stay 0 and action stays null; bindExerciseInfo then
        // leaves the icon, progress and name unbound.
        if (args != null) {
            action = (FitCourseAction) args.getSerializable("action");
            index = args.getInt("index");
            total = args.getInt("total");
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_exercise_pause, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindExerciseInfo();
        loadPauseAd();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement PauseListener leaves listener null, and taps are then
        // only logged.
        if (context instanceof PauseListener) {
            listener = (PauseListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the ad container and listener and destroys the ad; after this, onClick still logs
     * taps but forwards nothing.
     */
    public void release() {
        adContainer = null;
        listener = null;
        destroyAd();
    }


    private void initViews(View rootView) {
        resumeButton = rootView.findViewById(R.id.btnResume);
        resumeButton.setOnClickListener(this);

        exitButton = rootView.findViewById(R.id.btnOut);
        exitButton.setOnClickListener(this);

        exerciseIcon = rootView.findViewById(R.id.exercise_icon);

        percentText = rootView.findViewById(R.id.exercise_percent);
        nameText = rootView.findViewById(R.id.exercise_name);

        adRoot = rootView.findViewById(R.id.ad_root);
        adContainer = getRootView().findViewById(R.id.ad_container);

        // The ad area's visibility follows shouldShowAds only; whether an ad is loaded into it is
        // decided separately by the material switch in loadPauseAd.
        if (!SMSettings.getInstance().shouldShowAds()) {
            adRoot.setVisibility(View.GONE);
        } else {
            adRoot.setVisibility(View.VISIBLE);
        }
    }

    private void bindExerciseInfo() {
        if(action != null) {
            final String actionId = action.getActionId();
            // startLoad and the matching endLoad share the key TAG2 plus the action id, so each
            // cover load is timed per action; endLoad reports success, or failure with the
            // exception message or "null".
            LogUtils.Companion.startLoad(TAG2 + actionId);
            Glide.with(getActivity())
                    .load(action.getCoverUrl())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.hi_default_place_holder_gray)
                    .centerCrop()
                    .listener(new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            return onLoadFailed(e, (String) model, target, isFirstResource);
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return onLoadReady((Bitmap) resource, (String) model, target, isFromMemoryCache, isFirstResource);
                        }

                        public boolean onLoadFailed(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            LogUtils.Companion.endLoad(TAG2 + actionId, false, actionId, "play_pause", e != null ? e.getMessage() : "null");
                            // Returning false from both callbacks lets Glide carry on with its
                            // normal handling, so the bitmap or the failure placeholder still
                            // reaches exerciseIcon.
                            return false;
                        }

                        public boolean onLoadReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            LogUtils.Companion.endLoad(TAG2 + actionId, true, actionId, "play_pause", "");
                            return false;
                        }
                    })
                    .into(exerciseIcon);
            percentText.setText(index + "/" + total);
            String exerciseName = action.getName();
            nameText.setText(exerciseName);
        }
    }

    private void destroyAd() {
        if (pauseAd != null) {
            pauseAd.destroy();
        }
    }

    private void loadPauseAd() {
        // The ad is loaded only when a root view exists and the pause material is switched on;
        // otherwise pauseAd stays null, which destroyAd checks.
        if (getRootView() != null) {
            FnMaterial material = FnMaterial.SEVEN_PAUSE_PROGRAM;
            if (material.isOpen()) {
                pauseAd = MaterialAdFactory.createNative(material.getMaterialId(), adContainer, BBaseTemplate.full_v2);
                pauseAd.load();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the two buttons wired in initViews; the click is
        // logged with the play parameters even when no listener is attached.
        if (v == resumeButton) {
            bbase.usage().record("Play_Go_on_Click", UsageParams.getPlayParams());
            if (listener != null) {
                listener.onResumeClicked();
            }
        } else if (v == exitButton) {
            bbase.usage().record("Play_out_Click", UsageParams.getPlayParams());
            if (listener != null) {
                listener.onExitClicked();
            }
        }
    }

    public interface PauseListener {
        void onResumeClicked();

        void onExitClicked();
    }
}
