// Working stand-in for FlycoTabLayout's com.flyco.tablayout.CommonTabLayout (library not served):
// a row of icon + title tabs that switches the given fragments in a container, with a message dot
// per tab. a(int)/b(int) are the names the app's (obfuscated) calls use for showing/hiding the dot.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {

    private static final int SELECTED_COLOR = Color.parseColor("#FF5722");
    private static final int UNSELECTED_COLOR = Color.parseColor("#8A8A8A");

    private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private final ArrayList<View> tabViews = new ArrayList<>();
    private ArrayList<Fragment> fragments;
    private FragmentManager fragmentManager;
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    /**
     * Unlike FlycoTabLayout, which reads its tl_ style attributes from attrs, this stub ignores
     * them; its colours, sizes and dot are fixed in code.
     */
    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    private void buildTabs(ArrayList<CustomTabEntity> entities) {
        tabEntities.clear();
        tabEntities.addAll(entities);
        removeAllViews();
        tabViews.clear();
        for (int i = 0; i < tabEntities.size(); i++) {
            View tab = createTab(tabEntities.get(i));
            tab.setTag(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    if (currentTab != position) {
                        setCurrentTab(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabViews.add(tab);
        }
        updateTabSelection();
    }

    /** Tabs plus the fragments they switch, all added to containerViewId; only the current one shows. */
    public void setTabData(ArrayList<CustomTabEntity> entities, FragmentActivity activity,
                           int containerViewId, ArrayList<Fragment> fragments) {
        // The library throws IllegalStateException for null or empty tab entities, but this stub
        // does not check, so an empty list just builds no tabs.
        this.fragmentManager = activity.getSupportFragmentManager();
        this.fragments = fragments;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(containerViewId, fragment);
            transaction.hide(fragment);
        }
        transaction.commit();
        buildTabs(entities);
        showFragment(currentTab);
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        updateTabSelection();
        showFragment(position);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the message dot of a tab. */
    public void a(int position) {
        dotOf(position).setVisibility(VISIBLE);
    }

    /** Hides the message dot of a tab. */
    public void b(int position) {
        dotOf(position).setVisibility(GONE);
    }

    private View dotOf(int position) {
        return tabViews.get(position).findViewWithTag("dot");
    }

    private void showFragment(int position) {
        if (fragmentManager == null || fragments == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == position) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commit();
    }

    private void updateTabSelection() {
        for (int i = 0; i < tabViews.size(); i++) {
            boolean selected = i == currentTab;
            CustomTabEntity entity = tabEntities.get(i);
            View tab = tabViews.get(i);
            tab.setSelected(selected);
            ((ImageView) tab.findViewWithTag("icon")).setImageResource(
                    selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            ((TextView) tab.findViewWithTag("title")).setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }

    private View createTab(CustomTabEntity entity) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);

        FrameLayout iconFrame = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        icon.setTag("icon");
        int iconSize = dp(24);
        iconFrame.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize));
        View dot = new View(context);
        dot.setTag("dot");
        GradientDrawable dotShape = new GradientDrawable();
        dotShape.setShape(GradientDrawable.OVAL);
        dotShape.setColor(Color.RED);
        dot.setBackground(dotShape);
        dot.setVisibility(GONE);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.END);
        iconFrame.addView(dot, dotParams);
        tab.addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setTag("title");
        title.setText(entity.getTabTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tab;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
