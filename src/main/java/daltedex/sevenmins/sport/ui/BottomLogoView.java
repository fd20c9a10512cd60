/*
 * A vertical, bottom-gravity LinearLayout. It inflates a divider line and a logo container. Two
 * styled attributes set whether the divider is shown and the container's top margin. The
 * constructor must call readAttributes before initLayout, because initLayout applies the values
 * that readAttributes stores.
 */
package daltedex.sevenmins.sport.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.utils.DensityUtils;

/**
 * 底部logo展示View
 */

public class BottomLogoView extends LinearLayout {

    private boolean showLogoLine;
    private View logoLine;
    private View logoContainer;
    private Context context;

    // 底部展示分隔线和poweredBy 容器布局的上边距
    private int containerTopMargin;
    public BottomLogoView(Context context) {
        this(context, null);
    }

    public BottomLogoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BottomLogoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before readAttributes, which gets its styled attributes through this field.
        this.context = context;
        readAttributes(attrs);
        initLayout();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomLogoView);
        // Attribute index 0 shows the divider by default.
        showLogoLine = typedArray.getBoolean(0, true);
        // Attribute index 1 is a pixel offset. Its default is 20 dp, converted to pixels by
        // DensityUtils.dpToPx.
        containerTopMargin = typedArray.getDimensionPixelOffset(1, (int) DensityUtils.dpToPx(20.0F));
        typedArray.recycle();
    }

    private void initLayout() {
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        inflate(context, R.layout.abs_bottom_logo_view,this);
        logoLine = findViewById(R.id.logo_line);
        logoContainer = findViewById(R.id.logo_container);
        // This cast to LinearLayout.LayoutParams only holds if logo_container's parent is a
        // LinearLayout. Otherwise it throws ClassCastException.
        LayoutParams params = (LayoutParams) logoContainer.getLayoutParams();
        params.topMargin = containerTopMargin;
        // Setting the params again makes the changed top margin trigger a new layout.
        logoContainer.setLayoutParams(params);
        if (showLogoLine) {
            logoLine.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the divider's space, which INVISIBLE would keep.
            logoLine.setVisibility(View.GONE);
        }
    }
}
