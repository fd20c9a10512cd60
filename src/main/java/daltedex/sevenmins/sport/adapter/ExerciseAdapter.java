/*
 * Feeds a RecyclerView of exercises from one of two sources, depending on which constructor ran.
 * When exercise is set, every count and row comes from it; otherwise they come from actionIds. An
 * added footer becomes one extra row after the last exercise, and its holder wraps the very view
 * that was passed in. Course rows open the detail screen through ExerciseDetailActivity.start with
 * the course, position, challenge index and source. Program rows build the detail Intent
 * themselves from names looked up in SMDataHelper.
 */
package daltedex.sevenmins.sport.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltedex.fit.bean.FitCourseAction;
import com.daltedex.fit.bean.FitExerciseExt;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.ExerciseDetailActivity;
import daltedex.sevenmins.sport.engine.SMDataHelper;

import java.util.List;
import java.util.Locale;

/**
 * The exercise list of a workout preview, with an optional footer. Built either from a program's
 * action ids (names, pictures and videos from the app's resources) or from a course's actions
 * (name, cover URL and duration from the course); a tap opens the exercise's detail.
 */
public class ExerciseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private Context context;
    private List<String> actionIds;
    private FitExerciseExt exercise;
    /**
     * startEnabled, challengeIndex and from are set only by the course constructor and are read
     * only when a course row is tapped.
     */
    private boolean startEnabled;
    private int challengeIndex;
    private String from;
    private View footerView;

    public ExerciseAdapter(Context context, List<String> actionIds) {
        this.context = context;
        this.actionIds = actionIds;
    }

    public ExerciseAdapter(Context context, FitExerciseExt exercise, boolean startEnabled, int challengeIndex, String from) {
        this.context = context;
        this.exercise = exercise;
        this.startEnabled = startEnabled;
        this.challengeIndex = challengeIndex;
        this.from = from;
    }

    /**
     * Replacing the footer or passing null redraws the whole list, since the item count changes by
     * one.
     */
    public void addFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    /**
     * exercise takes precedence over actionIds; with neither, the count is 0 and the list holds at
     * most the footer.
     */
    private int getActionCount() {
        if (exercise != null) {
            return exercise.getActionCount();
        }
        return actionIds == null ? 0 : actionIds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the index just past the last action, for example 5 actions put it at
        // position 5; without a footer, getItemCount never reaches that position.
        return position == getActionCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return getActionCount() + (footerView == null ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_exercise, parent, false);
        return new ExerciseHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Footer rows need no binding.
        if (!(viewHolder instanceof ExerciseHolder)) {
            return;
        }
        ExerciseHolder holder = (ExerciseHolder) viewHolder;
        if (exercise != null) {
            bindCourseAction(holder, position);
        } else {
            bindProgramAction(holder, actionIds.get(position));
        }
    }

    private void bindCourseAction(ExerciseHolder holder, final int position) {
        FitCourseAction action = exercise.getActionAt(position);
        holder.nameView.setText(action.getName());
        int seconds = action.getDuration();
        // Duration in seconds shown as minutes and seconds, for example 75 gives "01:15"; minutes
        // are not capped, so 3600 gives "60:00", and Locale.US keeps the digits ASCII.
        holder.timeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        // The grey placeholder is shown until the cover URL loads.
        Glide.with(context).load(action.getCoverUrl()).placeholder(R.drawable.hi_default_place_holder_gray).into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A course that can't be started only lists its exercises.
                if (startEnabled && context instanceof Activity) {
                    ExerciseDetailActivity.start((Activity) context, false, exercise, position, challengeIndex, from);
                }
            }
        });
    }

    private void bindProgramAction(ExerciseHolder holder, final String actionId) {
        // If a lookup throws, the row falls back to an empty name and, with image still null, to
        // the placeholder picture.
        String name = "";
        Drawable image = null;
        try {
            name = SMDataHelper.getSMName(actionId, SMDataHelper.SM_NAME_TYPE.ACTION_NAME);
            image = SMDataHelper.getSMDrawable(actionId, SMDataHelper.SM_NAME_TYPE.ACTION_DRAWABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String actionName = name;
        holder.nameView.setText(actionName);
        // Program actions carry no duration, so the time field is emptied.
        holder.timeView.setText("");
        if (image != null) {
            holder.imageView.setImageDrawable(image);
        } else {
            // The image is always set, so a recycled row never keeps the previous exercise's
            // picture.
            holder.imageView.setImageResource(R.drawable.hi_default_place_holder_gray);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = "";
                try {
                    // The description is looked up only when tapped; a failed lookup sends an
                    // empty string.
                    desc = SMDataHelper.getSMName(actionId, SMDataHelper.SM_NAME_TYPE.ACTION_DESC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(context, ExerciseDetailActivity.class);
                intent.putExtra("EXERCISE_NAME", actionName);
                intent.putExtra("EXERCISE_DESC", desc);
                intent.putExtra("EXERCISE_ID", actionId);
                // The video reference is SMDataHelper's action-video prefix followed by the action
                // id.
                intent.putExtra("EXERCISE_VIDEO", SMDataHelper.PREFIX_ACTION_VIDEO + actionId);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Caches the three child views that each bind fills in.
     */
    static class ExerciseHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView timeView;

        ExerciseHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.exercise_img);
            nameView = (TextView) itemView.findViewById(R.id.exercise_name_text);
            timeView = (TextView) itemView.findViewById(R.id.exercise_time);
        }
    }
}
