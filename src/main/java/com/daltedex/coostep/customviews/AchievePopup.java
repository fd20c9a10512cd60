/*
 * Builds a popup in code with a dark panel holding a large tier icon, the tier title and the reach
 * count. It fills them from a StepAchivement through AchieveAdapter's static lookups, so popup and
 * row agree on icon and title for each step value. Call setAchieve before showing; the window
 * spans the full width and is as tall as its content.
 */
package com.daltedex.coostep.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.coostep.R;
import com.daltedex.coostep.step.bean.StepAchivement;

/**
 * A tier's icon, title and how often it was reached; a touch outside closes it.
 */
public class AchievePopup extends PopupWindow {

    private final Context context;
    private final ImageView icon;
    private final TextView title;
    private final TextView count;

    public AchievePopup(Context context) {
        super(context);
        this.context = context;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // 24 dp padding and a 96 dp icon, converted to pixels with the display density.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Color.parseColor("#2b2f3a"));
        icon = new ImageView(context);
        int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        content.addView(icon, new LinearLayout.LayoutParams(size, size));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        content.addView(title);
        count = new TextView(context);
        count.setTextColor(Color.WHITE);
        content.addView(count);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable and focusable lets a tap outside
        // the window or the back key dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setAchieve(StepAchivement achivement) {
        icon.setImageResource(AchieveAdapter.getIcon(achivement.getStepAchive()));
        title.setText(AchieveAdapter.getTitle(achivement.getStepAchive()));
        // The count goes through step_achive_count, the same string the row uses.
        count.setText(context.getString(R.string.step_achive_count, achivement.getAchiveCount()));
    }
}
