/*
 * Builds a title bar by inflating a fixed layout into this FrameLayout, then styles it from XML
 * attributes and public setters. A fake status bar view at the top is sized to the system status
 * bar so the content can sit beneath it. The right action shows either a text view or an icon,
 * tracked by rightBtnStyle; the setters for right text or right drawable switch that mode
 * themselves. Both right views report clicks to this view, which forwards them to a listener that
 * can be set at any time. Touches that no child handles are consumed here.
 */
package daltedex.sevenmins.sport.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.utils.StatusBarUtils;

public class SMTitleView extends FrameLayout implements View.OnClickListener {

    private TextView titleView;
    private ImageView leftButton;
    private TextView rightButtonText;
    private ImageView rightButtonIcon;

    /**
     * Current right-button mode, used by the setters to switch only when needed; it is null after
     * an unmatched XML style value, and both right views are then hidden.
     */
    private ActionButtonStyle rightBtnStyle;

    /**
     * Kept here rather than attached to the views, because the right views' own click listener is
     * this class and onClick forwards to it.
     */
    private View.OnClickListener rightBtnClickListener;
    private View rootView;
    private View fakeStatusBar;

    public enum ActionButtonStyle {
        NONE(0),
        TEXT(1),
        IMAGE(2);

        static final ActionButtonStyle DEFAULT = NONE;

        private int mValue;

        ActionButtonStyle(int v) {
            mValue = v;
        }

        int value() {
            return mValue;
        }

        /**
         * Maps an integer read from the style attribute back to a constant by linear search; a
         * value with no match returns null.
         */
        public static ActionButtonStyle fromValue(int iValue) {
            for (ActionButtonStyle type : ActionButtonStyle.values()) {
                if (type.value() == iValue) {
                    return type;
                }
            }
            return null;
        }
    }

    public SMTitleView(@NonNull Context context) {
        this(context, null);
    }

    public SMTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SMTitleView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views must be inflated before any attribute is applied, since every step below writes
        // into them.
        initViews();

        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SMTitleView);
            //显示方式
            boolean isWhiteMode = a.getBoolean(4, false);
            // Runs first because it sets title color, left icon and background; the attributes
            // read afterwards override those mode defaults.
            setIsWhiteMode(isWhiteMode);

            //标题
            String title = a.getString(12);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }

            //标题大小
            int titleSize = a.getDimensionPixelSize(14, 0);
            if (titleSize > 0) {
                // XML sizes arrive in pixels, so the unit is PX here, unlike setTitleTextSize,
                // which uses the TextView default of scaled pixels.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            }

            int titleColor = a.getColor(13, 0);
            // A color of 0 is treated as not set and leaves the mode's title color in place.
            if (titleColor != 0) {
                titleView.setTextColor(titleColor);
            }

            //背景和背景颜色
            if (null != rootView) {
                Drawable backgroundDrawable = a.getDrawable(3);
                // A background drawable takes precedence over a background color; with neither,
                // the background chosen by setIsWhiteMode stays.
                if (null != backgroundDrawable) {
                    setInnerBgDrawable(backgroundDrawable);
                } else {
                    int bgColor = a.getColor(2, 0);
                    if (0 != bgColor) {
                        setInnerBgColor(bgColor);
                    }
                }

                //透明度
                float alpha = a.getFloat(1, 1f);
                rootView.setAlpha(alpha);
            }

            //高度
            int height = a.getDimensionPixelSize(0, 0);
            if (height > 0) {
                setContentHeight(height);
            }

            //模拟状态栏
            boolean isGone = a.getBoolean(10, false);
            // Passing true makes the fake status bar VISIBLE and false makes it GONE, so with the
            // attribute absent the bar is hidden.
            setFakeStatusBarVisibility(isGone);

            //模拟状态栏
            @ColorInt int shadowColor = a.getColor(11, ContextCompat.getColor(getContext(), R.color.transparent));
            setStatusBarShadowColor(shadowColor);

            //左侧按钮
            Drawable leftBtnDrawable = a.getDrawable(5);
            if (null != leftBtnDrawable) {
                // Replaces the back arrow that setIsWhiteMode installed above.
                leftButton.setImageDrawable(leftBtnDrawable);
            }

            //右侧按钮样式
            int style = a.getInteger(7, ActionButtonStyle.DEFAULT.value());
            // A null from fromValue falls into the last branch of updateRightButtonStyle and hides
            // both right views, like NONE.
            updateRightButtonStyle(ActionButtonStyle.fromValue(style));

            //右侧按钮
            Drawable rightBtnDrawable = a.getDrawable(6);
            if (null != rightBtnDrawable) {
                // This only sets the icon; unlike setRightBtnDrawable, it does not change the
                // style read just above.
                rightButtonIcon.setImageDrawable(rightBtnDrawable);
            }

            //右侧按钮文字大小
            int rightBtnTextSize = a.getDimensionPixelSize(9, 0);
            if (rightBtnTextSize > 0) {
                rightButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightBtnTextSize);
            }

            //右侧按钮文字
            String rightBtnText = a.getString(8);
            if (!TextUtils.isEmpty(rightBtnText)) {
                rightButtonText.setText(rightBtnText);
            }

            a.recycle();
        }

        // Returning true consumes touches that no child handled, so taps on empty parts of the bar
        // do not fall through to views behind it.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_common_title, this);

        fakeStatusBar = findViewById(R.id.sm_common_title_fake_status_bar);

        ViewGroup.LayoutParams layoutParams = fakeStatusBar.getLayoutParams();
        // Below KitKat the fake bar gets height 0 and takes no space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.height = StatusBarUtils.getStatusBarHeight(getContext());
        } else {
            layoutParams.height = 0;
        }

        fakeStatusBar.setLayoutParams(layoutParams);
        rootView = findViewById(R.id.sm_common_title_rootView);
        titleView = (TextView) findViewById(R.id.sm_common_title_tv_title);
        leftButton = (ImageView) findViewById(R.id.sm_common_title_left_iv);
        rightButtonText = (TextView) findViewById(R.id.sm_common_title_right_tv);
        // Both right views share this class as listener; onClick decides whether anything is
        // forwarded.
        rightButtonText.setOnClickListener(this);
        rightButtonIcon = (ImageView) findViewById(R.id.sm_common_title_right_iv);
        rightButtonIcon.setOnClickListener(this);
    }

    private void updateRightButtonStyle(ActionButtonStyle style) {
        rightBtnStyle = style;
        // TEXT shows only the text view, IMAGE only the icon, and any other value, including NONE
        // and null, hides both.
        if (rightBtnStyle == ActionButtonStyle.TEXT) {
            rightButtonText.setVisibility(View.VISIBLE);
            rightButtonIcon.setVisibility(View.GONE);
        } else if (rightBtnStyle == ActionButtonStyle.IMAGE) {
            rightButtonText.setVisibility(View.GONE);
            rightButtonIcon.setVisibility(View.VISIBLE);
        } else {
            rightButtonText.setVisibility(View.GONE);
            rightButtonIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 设置两种主题模式
     *
     * @param isWhiteMode 有不同的文字色
     */
    public void setIsWhiteMode(boolean isWhiteMode) {
        setIsWhiteMode(isWhiteMode, true);
    }

    /**
     * 设置两种主题模式
     *
     * @param isWhiteMode      有不同的文字色
     * @param isUpdateRootView 是否需要更新背景颜色
     */
    public void setIsWhiteMode(boolean isWhiteMode, boolean isUpdateRootView) {
        int titleTextColorInt;
        int rightBtnTextColorInt;

        // White mode pairs the dark text color with a white background; otherwise white text sits
        // on the default drawable background.
        if (isWhiteMode) {
            titleTextColorInt = ContextCompat.getColor(getContext(), R.color.sm_default_dark_status_bar_text);
            rightBtnTextColorInt = ContextCompat.getColor(getContext(), R.color.sm_default_dark_status_bar_text);
        } else {
            titleTextColorInt = ContextCompat.getColor(getContext(), R.color.white);
            rightBtnTextColorInt = ContextCompat.getColor(getContext(), R.color.white);
        }

        titleView.setTextColor(titleTextColorInt);

        rightButtonText.setTextColor(rightBtnTextColorInt);

        // The left icon is the same in both modes; white mode tints it with the dark text color.
        Drawable leftBtnDrawable = ContextCompat.getDrawable(getContext(), R.drawable.sm_toolbar_back_white);
        // The same back drawable is used in both modes and is tinted only in white mode.
        if (isWhiteMode && null != leftBtnDrawable) {
            // mutate gives this view its own drawable state, so the color filter does not change
            // other users of the same resource.
            leftBtnDrawable = leftBtnDrawable.mutate();
            leftBtnDrawable.setColorFilter(titleTextColorInt, PorterDuff.Mode.SRC_IN);
        }
        leftButton.setImageDrawable(leftBtnDrawable);

        // Passing false keeps the current background, such as one set earlier through
        // setInnerBgDrawable.
        if (isUpdateRootView) {
            if (isWhiteMode) {
                int rootViewColorInt = ContextCompat.getColor(getContext(), R.color.white);
                setInnerBgColor(rootViewColorInt);
            } else {
                setInnerBgDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_sm_default_color_title_view));
            }
        }
    }

    public void setInnerBgColor(@ColorInt int bgColor) {
        rootView.setBackgroundColor(bgColor);
    }

    public void setInnerBgDrawable(Drawable background) {
        rootView.setBackground(background);
    }

    public void setInnerBgAlpha(float alpha) {
        rootView.setAlpha(alpha);
    }

    public void setFakeStatusBarVisibility(boolean isGone) {
        fakeStatusBar.setVisibility(isGone ? VISIBLE : GONE);
    }

    public void setStatusBarShadowColor(@ColorInt int shadowColor) {
        fakeStatusBar.setBackgroundColor(shadowColor);
    }

    public void setContentHeight(int height) {
        // Non-positive heights are ignored; the content view is looked up again on each call.
        if (height > 0) {
            View content = findViewById(R.id.sm_common_title_content);
            ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
            layoutParams.height = height;
            content.setLayoutParams(layoutParams);
        }
    }

    public void setTitle(@StringRes int titleRes) {
        titleView.setText(titleRes);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleTextSize(float textSize) {
        if (textSize > 0) {
            // Scaled-pixel units here, so 18f means 18sp, while the XML path sets raw pixels.
            titleView.setTextSize(textSize);
        }
    }

    public void setLeftBtnDrawable(@DrawableRes int drawableRes) {
        Drawable imgDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
        setLeftBtnDrawable(imgDrawable);
    }

    public void setLeftBtnDrawable(Drawable imgDrawable) {
        leftButton.setImageDrawable(imgDrawable);
    }

    public void setLeftBtnClickListener(OnClickListener onClickListener) {
        leftButton.setOnClickListener(onClickListener);
    }

    public void setRightBtnStyle(ActionButtonStyle style) {
        updateRightButtonStyle(style);
    }

    public void setRightBtnText(@StringRes int stringRes) {
        // Setting text switches the right button to TEXT mode, hiding the icon; the same holds for
        // the String overload.
        if (rightBtnStyle != ActionButtonStyle.TEXT) {
            updateRightButtonStyle(ActionButtonStyle.TEXT);
        }
        rightButtonText.setText(stringRes);
    }

    public void setRightBtnText(String charSequence) {
        if (rightBtnStyle != ActionButtonStyle.TEXT) {
            updateRightButtonStyle(ActionButtonStyle.TEXT);
        }
        rightButtonText.setText(charSequence);
    }

    public void setRightBtnTextSize(float textSize) {
        if (textSize > 0) {
            rightButtonText.setTextSize(textSize);
        }
    }

    public void setRightBtnDrawable(@DrawableRes int drawableRes) {
        Drawable imgDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
        setRightBtnDrawable(imgDrawable);
    }

    public void setRightBtnDrawable(Drawable imgDrawable) {
        // Setting a drawable switches the right button to IMAGE mode, hiding the text.
        if (rightBtnStyle != ActionButtonStyle.IMAGE) {
            updateRightButtonStyle(ActionButtonStyle.IMAGE);
        }
        rightButtonIcon.setImageDrawable(imgDrawable);
    }

    public void setRightBtnClickListener(OnClickListener onClickListener) {
        rightBtnClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        // Only the two right views are forwarded; nothing happens until a listener has been set.
        if ((v == rightButtonText || v == rightButtonIcon) && null != rightBtnClickListener) {
            rightBtnClickListener.onClick(v);
        }
    }

    /**
     * Applies the value to both right views regardless of rightBtnStyle, so VISIBLE shows the text
     * and the icon together.
     */
    public void setRightBtnVisible(int visible) {
        if (rightButtonIcon != null) {
            rightButtonIcon.setVisibility(visible);
        }
        if (rightButtonText != null) {
            rightButtonText.setVisibility(visible);
        }
    }
}
