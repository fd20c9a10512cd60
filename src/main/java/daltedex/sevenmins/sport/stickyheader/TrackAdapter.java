/*
 * Turns a list of workout records into RecyclerView rows. setRecords formats each record's create
 * time as a yyyy-MM-dd day in the default locale, adds that day as a header row whenever it
 * differs from the previous record's day, and then adds the record itself. Header and record rows
 * use two different layouts, and record rows show the course name, minutes and kcal. Course names
 * come from the course map first and from SMDataHelper otherwise. StickyHeaderLayoutManager reads
 * isHeader and TYPE_HEADER to pin the headers.
 */
package daltedex.sevenmins.sport.stickyheader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.fit.bean.FitCourse;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.SMRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Workout records grouped by day: a header row for each day followed by that day's records (name,
 * minutes, kcal), in the order given.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.RowHolder> {

    /**
     * StickyHeaderLayoutManager also passes this type to onCreateViewHolder to build its pinned
     * header holder.
     */
    static final int TYPE_HEADER = 0;
    static final int TYPE_RECORD = 1;

    private final Context context;
    /**
     * Never null: a null map passed in is replaced by an empty one, so nameOf can look up ids
     * without a null check.
     */
    private Map<String, FitCourse> courseMap;
    /** Each row is a day header (String) or a record (SMRecord). */
    private final List<Object> rows = new ArrayList<>();

    public TrackAdapter(Context context, Map<String, FitCourse> courseMap) {
        this.context = context;
        this.courseMap = courseMap != null ? courseMap : new HashMap<String, FitCourse>();
    }

    public void setCourseMap(Map<String, FitCourse> courseMap) {
        this.courseMap = courseMap != null ? courseMap : new HashMap<String, FitCourse>();
        // Rebinds every row so that record names pick up the new map.
        notifyDataSetChanged();
    }

    public void setRecords(List<SMRecord> records) {
        // Cleared first, so passing null leaves an empty list.
        rows.clear();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String lastDay = null;
        if (records != null) {
            for (SMRecord record : records) {
                String day = dayFormat.format(new Date(record.getCreateTime()));
                // Only a change from the previous record's day starts a header, so records must
                // come grouped by day. Example: records on days 1, 1, 2 give rows [day1, r, r,
                // day2, r], while days 1, 2, 1 give two headers for day 1.
                if (!day.equals(lastDay)) {
                    rows.add(day);
                    lastDay = day;
                }
                rows.add(record);
            }
        }
        notifyDataSetChanged();
    }

    boolean isHeader(int position) {
        return rows.get(position) instanceof String;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_RECORD;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_track_header : R.layout.item_track_record;
        return new RowHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof String) {
            holder.title.setText((String) row);
            return;
        }
        SMRecord record = (SMRecord) row;
        holder.title.setText(nameOf(record.getP_id()));
        // The duration is divided by 60 for the minutes shown.
        holder.detail.setText(context.getString(R.string.track_record_detail,
                record.getDuringTime() / 60, record.getKcalValue()));
    }

    /**
     * Returns the course map's name first, then SMDataHelper's name. If that name is empty or the
     * lookup fails, it returns the id as text, which is "null" for a null id.
     */
    private String nameOf(String id) {
        FitCourse course = id == null ? null : courseMap.get(id);
        if (course != null) {
            return course.getName();
        }
        String name = "";
        try {
            name = SMDataHelper.getSMName(id, SMDataHelper.SM_NAME_TYPE.PROGRAME_NAME);
        } catch (Exception e) {
            // A failed lookup leaves the name empty, so the id fallback below applies.
            e.printStackTrace();
        }
        return TextUtils.isEmpty(name) ? String.valueOf(id) : name;
    }

    /**
     * Only record rows set detail; header rows use title alone.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;

        RowHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.track_title);
            detail = (TextView) itemView.findViewById(R.id.track_detail);
        }
    }
}
