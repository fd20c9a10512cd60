/*
 * Shows an embedded ad card in a home list, loaded through bbase.hades() in two asynchronous
 * steps: refresh() calls checkCanLoad, and when that check succeeds, checkLoadCallback requests
 * the material into adView, passing fetchCallback and materialClickListener. fetchCallback stores
 * the material and shows the container. The loading flag and the material field are shared by
 * refresh() and the callbacks, so refresh() only starts a new request when no check is pending and
 * the current material is missing or expired. A click records usage and, one second later, hides
 * the card and starts a fresh request. destroyAd() releases the material and ends the ad place.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.view.home;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daltedex.business.bbase;
import com.daltedex.business.func.hades.BBaseTemplate;
import com.daltedex.business.func.hades.HadesManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.mobutils.android.mediation.api.IEmbeddedMaterial;
import com.mobutils.android.mediation.api.OnMaterialClickListener;
import com.mobutils.android.mediation.compat.MaterialViewCompat;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.SMSettings;
import daltedex.sevenmins.sport.common.CommonConstants;

public class WorkoutAdItemView extends FrameLayout {
    private static final String TAG = WorkoutAdItemView.class.getSimpleName();
    /**
     * Target view that the ad template is rendered into; refresh() removes its children before
     * each new request.
     */
    MaterialViewCompat adView;
    private ViewGroup adContainer;
    /**
     * Fixed to WORKOUT_AD_PLACE in the constructor and used for the usage records, the show
     * request and finish().
     */
    private int adPlace;

    public WorkoutAdItemView(@NonNull Context context) {
        this(context, null);
    }

    public WorkoutAdItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkoutAdItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated first because the findViewById lookups below need its children
        // attached to this view.
        View.inflate(context, R.layout.layout_recycler_adcontainer_a, this);
        adContainer = (ViewGroup) findViewById(R.id.ad_layout_container);
        adView = (MaterialViewCompat) findViewById(R.id.bbase_adView);
        adPlace = CommonConstants.WORKOUT_AD_PLACE;
    }

    /**
     * Set to true when a check is requested and cleared when checkCanLoad answers, so refresh()
     * does not start a second check meanwhile.
     */
    private boolean loading = false;
    HadesManager.OnCheckCanLoadCallBack checkLoadCallback = new HadesManager.OnCheckCanLoadCallBack() {
        @Override
        public void OnSuccess() {
            try {

                // loading is cleared as soon as this request is issued, not when fetchCallback
                // fires, so the flag covers only the check step.
                bbase.hades().showEmbeddedUseTemplate(adPlace, adView, BBaseTemplate.full_v5, materialClickListener, fetchCallback);
                loading = false;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void OnTokenFail() {
            loading = false;
        }

        @Override
        public void OnError() {
            loading = false;
        }
    };

    OnMaterialClickListener materialClickListener = new OnMaterialClickListener() {
        @Override
        public void onMaterialClick() {
            try {
                bbase.usage().recordADClick(adPlace);
                // new Handler() binds to the looper of the thread delivering the click, and the
                // runnable runs there 1000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adContainer.setVisibility(GONE);
                            loading = true;
                            // With loading true and material null, a refresh() made before the new
                            // ad arrives falls into the last branch and keeps the card hidden.
                            material = null;
                            bbase.usage().recordADFeaturePv(adPlace);
                            bbase.hades().checkCanLoad(checkLoadCallback);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, 1000);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    private IEmbeddedMaterial material;
    HadesManager.OnEmbeddedMaterialFetchCallback fetchCallback = new HadesManager.OnEmbeddedMaterialFetchCallback() {
        @Override
        public void onSuccess(final IEmbeddedMaterial embeddedMaterial) {
            try {
                // This stored material is what refresh() tests for expiry and what destroyAd()
                // releases.
                material = embeddedMaterial;
                adContainer.setVisibility(VISIBLE);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void onFailed() {

        }
    };

    public void refresh() {
        // When ads are switched off, nothing changes, not even visibility.
        if (SMSettings.getInstance().shouldShowAds()) {
            // Example: on the first call loading is false and material is null, so a request
            // starts. With a live, unexpired material the card is shown. While a check is pending
            // with no material, the card is hidden.
            if (!loading && (material == null || material.isExpired())) {
                adContainer.setVisibility(View.GONE);
                if (null != adView) {
                    adView.removeAllViews();
                }
                loading = true;
                bbase.usage().recordADFeaturePv(adPlace);
                bbase.hades().checkCanLoad(checkLoadCallback);
            } else if (material != null) {
                adContainer.setVisibility(View.VISIBLE);
            } else {
                adContainer.setVisibility(GONE);
            }
        }
    }

    public void destroyAd(){
        // material may still be null here if no ad has arrived yet.
        bbase.hades().destroy(material);
        bbase.hades().finish(adPlace);
    }

}
