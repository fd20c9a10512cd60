/*
 * Binds a list of program models into RecyclerView rows, with one extra slot after the last
 * program that becomes a footer once setFooterView has supplied a view. getItemViewType marks that
 * slot 2 and every other slot 1. onCreateViewHolder then either inflates a program row or wraps
 * the footer view. onBindViewHolder skips the footer and fills program rows with name,
 * description, image and stars. A tap on the start button of a program whose isIsUnlock() is false
 * opens ThirtyDaysActivity, and the click handler casts the context to HealthReportActivity, so
 * the adapter must be built with that activity.
 */
package daltedex.sevenmins.sport.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.HealthReportActivity;
import daltedex.sevenmins.sport.activity.ThirtyDaysActivity;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.AbstractModels;
import daltedex.sevenmins.sport.model.ProgrameModel;

import java.util.List;

public class HealthReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list passed to the constructor is kept, not copied, and its order is the row order.
     */
    private List<ProgrameModel> programs;


    private Context context;

    /**
     * Stays null until setFooterView is called; while it is null, getItemViewType and
     * onBindViewHolder both treat the last slot as a program row.
     */
    private View footerView = null;

    public HealthReportAdapter(Context con, List<ProgrameModel> pnames) {
        context = con;
        programs = pnames;
    }

    /**
     * No notify call is made here, so rows already laid out keep their old view type until the
     * adapter is next notified.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    @Override
    public int getItemCount() {

        // The +1 reserves the footer slot: with 3 programs the count is 4 and position 3 is the
        // footer.
        return programs.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        if (position == (getItemCount() - 1) && footerView != null) {
            viewType = 2;
        } else {
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer view belongs to the caller and needs no binding.
        if (position == (getItemCount() - 1) && footerView != null) {
            return;
        }
        HealthProgramHolder programHolder = (HealthProgramHolder) holder;

        final AbstractModels program = programs.get(position);
        if (program != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Only programs that are not unlocked get a click handler; the else branch clears it
            // so a recycled holder drops the handler of the program it showed before.
            if (!program.isIsUnlock()) {
                bbase.loge("ssss", program.get_id());
                programHolder.startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(context, ThirtyDaysActivity.class);
                        bbase.loge("ssss", program.get_id());
                        bbase.usage().record(UsageCommon.Program_Item_Click(program.get_id()), AbTestHelper.getAbtestName());
                        // The program object itself travels under the key CURRENT_PROGRAM, so the
                        // receiving activity must read it with the same key.
                        intent.putExtra("CURRENT_PROGRAM", program);
                        context.startActivity(intent);
                        bbase.loge("sssszhiqian",""+program);
                        ((HealthReportActivity) context).overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                    }
                });
            } else {
                programHolder.startButton.setOnClickListener(null);
            }
            String p_pid = program.get_id();
            String name = "";
            String desc = "";
            // A failed name or description lookup leaves that text empty instead of stopping the
            // bind.
            try {
                name = SMDataHelper.getSMName(p_pid, SMDataHelper.SM_NAME_TYPE.PROGRAME_NAME);
                desc = SMDataHelper.getSMName(p_pid, SMDataHelper.SM_NAME_TYPE.PROGRAME_DESC);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The drawables captured when the holder was built are restored before any override,
            // so a recycled row that last showed hiit or tabata returns to the default look.
            // Example: a hiit id changes the image and lights the second star, a tabata id lights
            // the second and third, and any other id keeps all defaults.
            programHolder.programImg.setImageDrawable(programHolder.defaultImg);
            programHolder.starSecond.setImageDrawable(programHolder.defaultStarSecond);
            programHolder.starThird.setImageDrawable(programHolder.defaultStarThird);
            // The checks run in this order with contains, so an id holding both substrings gets
            // the hiit look.
            if (p_pid.contains("hiit")) {
                programHolder.programImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.hiit));
                programHolder.starSecond.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_light));
            } else if (p_pid.contains("tabata")) {
                programHolder.programImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tabata));
                programHolder.starSecond.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_light));
                programHolder.starThird.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_light));
            }
            String kals = program.getKcal() + "";
            String secs = program.getAction().size() + "";


            programHolder.nameView.setText(name);
            programHolder.descView.setText(desc);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 2 && footerView != null) {
            holder = new RecyclerView.ViewHolder(footerView) {
            };
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.program_item_view, parent, false);
            holder = new HealthProgramHolder(itemView);
        }
        return holder;
    }

    /**
     * Looks up the row's views once; the three default drawables are whatever program_item_view
     * shows before any bind, and they are reused to reset recycled rows.
     */
    class HealthProgramHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView descView;
        LinearLayout startButton;
        ImageView starSecond;
        ImageView starThird;

        ImageView programImg;

        Drawable defaultImg;
        Drawable defaultStarSecond;
        Drawable defaultStarThird;

        public HealthProgramHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.program_name);
            descView = (TextView) v.findViewById(R.id.program_desc);
            startButton = (LinearLayout) v.findViewById(R.id.btn_start);
            starSecond = (ImageView) v.findViewById(R.id.star_second);
            starThird = (ImageView) v.findViewById(R.id.star_third);

            programImg = (ImageView) v.findViewById(R.id.program_img);
            defaultImg = programImg.getDrawable();
            defaultStarSecond = starSecond.getDrawable();
            defaultStarThird = starThird.getDrawable();

        }
    }


}
