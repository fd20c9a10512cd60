/*
 * Card that shows the operation held by OperationManager: a cover image, title, description and an
 * action label. refresh decides whether to bind a cached operation, ask the manager to load one,
 * or hide the card, and it records in PreferenceStore whether an operation is on show.
 * bindOperation loads the cover through Glide into one shared target, which sizes the image view
 * to the bitmap's aspect ratio once the bitmap arrives. Clicks pass the bound operation id to a
 * listener and log an analytics event.
 */
package daltedex.sevenmins.sport.operation.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.operation.Operation;
import daltedex.sevenmins.sport.operation.OperationManager;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;

/**
 * Header card showing the current operation with its cover image, title and description.
 */

public class HabitOperationHeaderView extends CardView {

    private Context context;
    /**
     * Id of the last bound operation; it stays null until bindOperation runs, so a click before
     * that passes null to the listener.
     */
    private String operationId;
    /**
     * Set on the first refresh so that an asynchronous load is requested at most once for each
     * view; later refreshes use only the cached operation.
     */
    private boolean bound = false;

    private OperationClickListener clickListener;

    private ImageView coverImage;
    private TextView actionText;
    private TextView titleText;
    private TextView descText;

    /**
     * Created once in setupViews and reused for every bindOperation call.
     */
    private SimpleTarget imageTarget;

    public HabitOperationHeaderView(@NonNull Context context) {
        super(context);
        setupViews(context);
        // The field is set after setupViews, which is fine because setupViews uses its parameter;
        // only bindOperation reads this field.
        this.context = context;
    }

    public HabitOperationHeaderView(@NonNull Context context,
                                    @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
        this.context = context;
    }

    public HabitOperationHeaderView(@NonNull Context context,
                                    @Nullable AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
        this.context = context;
    }

    private void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.habit_header_operation, this, true);
        coverImage = (ImageView) findViewById(R.id.operationalCoverIv);
        actionText = (TextView) findViewById(R.id.operationActionTv);
        titleText = (TextView) findViewById(R.id.operationalTitleTv);
        descText = (TextView) findViewById(R.id.operationalDescTv);

        // The listener is read when the click happens, so a listener set after construction still
        // receives clicks; the analytics event is logged even when no listener is set.
        setOnClickListener((view) -> {
            if (clickListener != null) {
                clickListener.onClick(operationId);
            }
            Analytics.recordEvent("OPERATION_HOME_ITEM", "CLICK");
        });

        imageTarget = new SimpleTarget() {

            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                applyBitmap((Bitmap) resource, glideAnimation);
            }

            public void applyBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int resourceHeight = resource.getHeight();
                int resourceWidth = resource.getWidth();

                // Showing the card when the image arrives also reverses a GONE left by an earlier
                // empty result.
                setVisibility(View.VISIBLE);

                if (coverImage != null) {
                    // scale the cover height to keep the bitmap's aspect ratio at the measured width
                    coverImage.post(() -> {
                        int coverWidth = coverImage.getMeasuredWidth();

                        // Adding 0.0f forces float division: with a measured width of 1080 and a
                        // 600 by 300 bitmap, the height is 1080 / 600 * 300 = 540, whereas integer
                        // division would give 1080 / 600 = 1 and a height of 300.
                        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(coverWidth, (int) ((coverWidth + 0.0f) / resourceWidth * resourceHeight));
                        coverImage.setLayoutParams(params);
                        coverImage.setImageBitmap(resource);
                    });
                }
            }
        };
    }

    /**
     * On the first call a missing operation starts a load and the outcome arrives through the
     * callback; on later calls a missing operation simply hides the card.
     */
    public void refresh() {

        Operation operation = OperationManager.getInstance().getOperation();

        if (!bound) {
            bound = true;

            if (operation != null) {
                bindOperation(operation);
                PreferenceStore.getInstance().putBoolean("is_in_operation", true);
            } else {
                OperationManager.getInstance().loadOperation(new OperationManager.OperationListener() {

                    @Override
                    public void onOperationReady(Operation operation) {
                        // The callback ignores its argument and reads the operation from the
                        // manager again.
                        HabitOperationHeaderView.this.bindOperation(OperationManager.getInstance().getOperation());
                        PreferenceStore.getInstance().putBoolean("is_in_operation", true);
                    }

                    @Override
                    public void onOperationEmpty() {
                        setVisibility(View.GONE);
                        PreferenceStore.getInstance().putBoolean("is_in_operation", false);
                    }
                });
            }
        } else {
            if (operation != null) {
                bindOperation(operation);
                PreferenceStore.getInstance().putBoolean("is_in_operation", true);
            } else {
                setVisibility(View.GONE);
                PreferenceStore.getInstance().putBoolean("is_in_operation", false);

            }
        }
    }

    /**
     * Expects an operation whose title and description are non-null, since isEmpty is called on
     * both.
     */
    public void bindOperation(Operation operation) {

        Analytics.recordEvent("OPERATION_HOME_ITEM", "SHOW");

        operationId = operation.getId();
        Glide.with(context)
                .load(operation.getImageUrl())
                .asBitmap()
                .placeholder(R.drawable.operational_item_place_holder)
                .into(imageTarget);

        if (operation.getTitle().isEmpty()) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(operation.getTitle());
        }

        if (operation.getDescription().isEmpty()) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(operation.getDescription());
        }

        // The action label appears whenever at least one of the title and description has text.
        if (operation.getTitle().isEmpty() && operation.getDescription().isEmpty()) {
            actionText.setVisibility(View.GONE);
        } else {
            actionText.setVisibility(View.VISIBLE);
        }
    }

    public void setOnOperationClickListener(OperationClickListener listener) {
        this.clickListener = listener;
    }

    public interface OperationClickListener {
        void onClick(String operationId);
    }
}
