/*
 * Feeds a RecyclerView with StepAchivement tiers, building each cell in code as an icon above a
 * count. Binding maps a tier's step value to its icon via getIcon, dims the icon while the count
 * is zero, and marks the cell whose step value equals the highlighted value with selection and a
 * translucent white background. highlight and setData both rebind every cell, and clicks go to the
 * optional listener with the bound item. The static getIcon and getTitle also serve AchievePopup.
 */
package com.daltedex.coostep.customviews;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.coostep.R;
import com.daltedex.coostep.step.bean.StepAchivement;

import java.util.List;

/**
 * The step tiers in a row: the tier icon (dimmed until reached once) and how often it was
 * reached; the highlighted tier is today's.
 */
public class AchieveAdapter extends RecyclerView.Adapter<AchieveAdapter.Holder> {

    public interface OnAchieveClickListener {
        void onAchieveClick(StepAchivement achivement);
    }

    private final Context context;
    private List<StepAchivement> data;
    /**
     * Starts at -1; it is compared with each tier's step count, not with a list position.
     */
    private int highlighted = -1;
    private OnAchieveClickListener listener;

    public AchieveAdapter(Context context, List<StepAchivement> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Takes a step value such as 10000, not an index; notifyDataSetChanged rebinds all cells, so
     * the old highlight clears.
     */
    public void highlight(int stepAchieve) {
        highlighted = stepAchieve;
        notifyDataSetChanged();
    }

    /**
     * The list is kept by reference, not copied; a null list shows nothing.
     */
    public void setData(List<StepAchivement> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnAchieveClickListener(OnAchieveClickListener listener) {
        this.listener = listener;
    }

    /** The icon of a tier; other values get the first tier's. */
    public static int getIcon(int stepAchieve) {
        // Exact matches only: 7500 and 2000 both fall to the default and get the 2000 icon.
        switch (stepAchieve) {
            case 5000: return R.mipmap.steps_achive_5000;
            case 10000: return R.mipmap.steps_achive_10000;
            case 20000: return R.mipmap.steps_achive_20000;
            case 30000: return R.mipmap.steps_achive_30000;
            case 40000: return R.mipmap.steps_achive_40000;
            case 50000: return R.mipmap.steps_achive_50000;
            default: return R.mipmap.steps_achive_2000;
        }
    }

    /** The title of a tier; other values get the first tier's. */
    public static int getTitle(int stepAchieve) {
        switch (stepAchieve) {
            case 5000: return R.string.step_target_achive_5000;
            case 10000: return R.string.step_target_achive_10000;
            case 20000: return R.string.step_target_achive_20000;
            case 30000: return R.string.step_target_achive_30000;
            case 40000: return R.string.step_target_achive_40000;
            case 50000: return R.string.step_target_achive_50000;
            default: return R.string.step_target_achive_2000;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding and icon size are given in dp and converted with the display density; at density
        // 2, 8 dp becomes 16 px and the 56 dp icon 112 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(context);
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        item.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView count = new TextView(context);
        count.setTextColor(Color.WHITE);
        count.setGravity(Gravity.CENTER);
        item.addView(count);
        return new Holder(item, icon, count);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        StepAchivement achivement = data.get(position);
        holder.icon.setImageResource(getIcon(achivement.getStepAchive()));
        // A tier never reached shows at 30% opacity.
        holder.icon.setAlpha(achivement.getAchiveCount() > 0 ? 1f : 0.3f);
        holder.itemView.setSelected(achivement.getStepAchive() == highlighted);
        // Alpha 0x33 is about 20% white over the cell.
        holder.itemView.setBackgroundColor(achivement.getStepAchive() == highlighted
                ? Color.argb(0x33, 0xFF, 0xFF, 0xFF) : Color.TRANSPARENT);
        holder.count.setText(context.getString(R.string.step_achive_count, achivement.getAchiveCount()));
        // A new click listener is set on every bind, capturing the item bound then; the listener
        // field is read at click time, so setOnAchieveClickListener still takes effect after
        // binding.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAchieveClick(achivement);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items, so setData(null) empties the row.
        return data == null ? 0 : data.size();
    }

    /**
     * Keeps direct references to the views built in onCreateViewHolder, since the cells have no
     * layout ids.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView count;

        Holder(LinearLayout itemView, ImageView icon, TextView count) {
            super(itemView);
            this.icon = icon;
            this.count = count;
        }
    }
}
