/*
 * Binds each ProgrameModel to a row whose name and picture are looked up in SMDataHelper by the
 * program's id. selectedPosition alone decides which row shows the check mark. A tap updates it,
 * reports the program id to GuideActivity, and redraws every row so that the old mark clears. The
 * first row shows as selected from the start, but GuideActivity is told nothing until a tap.
 */
package daltedex.sevenmins.sport.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.GuideActivity;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.ProgrameModel;

import java.util.List;

/**
 * Program picker of the first-run guide. One row is selected at a time (the first at start); a
 * tap selects the row and hands its program id to the guide.
 */
public class ProgramListAdapter extends RecyclerView.Adapter<ProgramListAdapter.ProgramHolder> {

    private GuideActivity activity;
    private List<ProgrameModel> programs;
    private int selectedPosition = 0;

    public ProgramListAdapter(GuideActivity activity, List<ProgrameModel> programs) {
        this.activity = activity;
        this.programs = programs;
    }

    @Override
    public ProgramHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_guide_program, parent, false);
        return new ProgramHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProgramHolder holder, int position) {
        final ProgrameModel program = programs.get(position);
        String name = "";
        Drawable image = null;
        try {
            name = SMDataHelper.getSMName(program.get_id(), SMDataHelper.SM_NAME_TYPE.PROGRAME_NAME);
            image = SMDataHelper.getSMDrawable(program.get_id(), SMDataHelper.SM_NAME_TYPE.PROGRAM_GUIDE_DRAWABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If either lookup throws, the name stays empty and the picture is left as it was.
        holder.nameView.setText(name);
        if (image != null) {
            holder.imageView.setImageDrawable(image);
        }
        boolean selected = position == selectedPosition;
        holder.itemView.setSelected(selected);
        // INVISIBLE rather than GONE keeps the check's space, so selected and unselected rows line
        // up.
        holder.checkView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time from the holder, not from the bound position,
                // so it matches the row's current place.
                selectedPosition = holder.getAdapterPosition();
                activity.setSelectedProgramId(program.get_id());
                // A full refresh redraws both the newly selected row and the one that lost its
                // mark, since the old position is not kept separately.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    static class ProgramHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        ImageView checkView;

        ProgramHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.guide_program_img);
            nameView = (TextView) itemView.findViewById(R.id.guide_program_name);
            checkView = (ImageView) itemView.findViewById(R.id.guide_program_check);
        }
    }
}
