/*
 * An exercise action stored in the action_v2 table through litesuits ORM and filled from JSON
 * through Gson annotations. It carries video details, a name, a description and a part list kept
 * as JSON array text. inflateInnerObject, reached through prepareRead, turns partStr into the part
 * array. Duration, calories and rest duration are held only in memory and are set through setters.
 * getDescriptionList splits the description on a fixed separator.
 */
package com.daltedex.fit.bean;

import android.text.TextUtils;

import com.daltedex.fit.course.bean.FitDbTimeColumns;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@Table("action_v2")
public class FitCourseAction extends FitDbTimeColumns
                            implements Serializable {

    public static final String COLUMN_INT_ID = "int_id";
    public static final String COLUMN_ACTION_ID = "action_id";
    public static final String COLUMN_DIFFICULTY = "difficulty";
    public static final String COLUMN_VIDEO_TYPE = "video_type";
    public static final String COLUMN_VIDEO_SIZE = "video_size";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_MD5 = "video_md5";

    /**
     * The JSON "id" is the primary key, assigned by the object rather than by the database.
     */
    @Column(COLUMN_ACTION_ID)
    @SerializedName("id")
    @Expose
    @PrimaryKey(AssignType.BY_MYSELF)
    String actionId;

    @Column("gender")
    @Expose
    String gender;

    /**
     * JSON array text stored in the table with no Gson annotation here, and parsed into part.
     */
    @Column("part_s")
    String partStr;

    @Column(COLUMN_DIFFICULTY)
    @SerializedName("difficulty")
    @Expose
    int difficulty;

    @Column("video_url")
    @SerializedName("video_url")
    @Expose
    String videoUrl;

    @Column("video_type")
    @SerializedName("video_type")
    @Expose
    int videoType;

    /**
     * Stored as video_md5. getMd5 and getFileMd5 both return it.
     */
    @Column("video_md5")
    @SerializedName("video_md5")
    @Expose
    String fileMd5;

    @Column("video_size")
    @SerializedName("video_size")
    @Expose
    int videoSize;

    @Column("cover_url")
    @SerializedName("cover_url")
    @Expose
    String coverUrl;

    @Column(COLUMN_NAME)
    @SerializedName("name")
    @Expose
    String name;

    @Column(COLUMN_DESC)
    @SerializedName("description")
    @Expose
    String description;

    /**
     * The four fields from here on are not persisted, so an action loaded from the table has zero
     * duration, cal and restDuration and a null part until they are set or inflated.
     */
    @Ignore
    int duration;

    @Ignore
    int cal;

    @Ignore
    String[] part;

    @Ignore
    int restDuration;

    /**
     * src must be non-null. restDuration is not copied, and the part array is shared by reference.
     */
    public void copyFrom(FitCourseAction src){
        this.actionId = src.getActionId();
        this.videoUrl = src.getVideoUrl();
        this.gender = src.getGender();
        this.coverUrl = src.getCoverUrl();
        this.duration = src.getDuration();
        this.cal = src.getCal();
        this.partStr = src.getPartStr();
        this.part = src.getPart();
        this.difficulty = src.getDifficulty();
        this.videoSize = src.getVideoSize();
        this.videoType = src.getVideoType();
        this.name = src.name;
        this.description = src.description;
        this.fileMd5 = src.fileMd5;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(getActionId());
    }


    /**
     * Always returns 0 whatever the object holds.
     */
    @Deprecated
    public long getIntId() {
        return 0;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void prepareWrite() {
    }

    /**
     * Parses partStr into part. Without it, an action read from the table has a null part.
     */
    public void prepareRead() {
        this.inflateInnerObject();
    }

    /**
     * part is replaced only when partStr parses to a non-empty array. An empty string, [] or
     * invalid text leaves the previous array. For example, ["back","core"] gives part
     * {"back","core"}.
     */
    public void inflateInnerObject(){
        if(!TextUtils.isEmpty(partStr)) {
            try {
                JSONArray jsonArray = new JSONArray(partStr);
                if (jsonArray.length() > 0) {
                    part = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String item = jsonArray.getString(i);
                        part[i] = item;
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCal() {
        return cal;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public String[] getPart() {
        return part;
    }

    public void setPart(String[] part) {
        this.part = part;
    }

    public String getPartStr() {
        return partStr;
    }

    public void setPartStr(String partStr) {
        this.partStr = partStr;
    }

    public int getRestDuration() {
        return restDuration;
    }

    public void setRestDuration(int restDuration) {
        this.restDuration = restDuration;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public int getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(int videoSize) {
        this.videoSize = videoSize;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // Description segments are joined by a fixed separator.
    public List<String> getDescriptionList(){
        List<String> descList = new ArrayList<>();
        if(!TextUtils.isEmpty(description)){
            // The separator is used as a regex, and trailing empty pieces are dropped. For
            // example, "Keep back straight_/-his-/_Breathe out" gives two items, and "a_/-his-/_"
            // gives just "a".
            String[] array = description.split("_/-his-/_");
            if(array!=null && array.length > 0){
                for(int i=0; i<array.length; i++){
                    descList.add(array[i]);
                }
            }
        }

        return descList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Delegates to getFileMd5, so both return the same value.
     */
    @Deprecated
    public String getMd5() {
        return getFileMd5();
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String  md5) {
        this.fileMd5 = md5;
    }

}
