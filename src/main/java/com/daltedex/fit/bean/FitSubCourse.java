/*
 * Stores one sub-course in sub_course_v2 and maps it to and from JSON, keyed by subCourseId rather
 * than an inherited id. Two fields hold JSON array text: content holds the per-action entries and
 * targetStr holds the target strings. inflateInnerObject, directly or through prepareRead, must
 * run after loading to fill contentList and target. getActionCount, getActionContentList,
 * getSubContentAt and getActionIds read only contentList, so they report nothing before inflation.
 * copyFrom overwrites every field declared here, but not the inherited ones.
 */
package com.daltedex.fit.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.daltedex.fit.util.GsonUtils;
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

/**
 * 子课程实体
 */
@Table(FitSubCourse.TABLE_NAME)
public class FitSubCourse extends FitDbTimeColumns implements FitCourseBaseWrapper, Serializable {
    public static final String TABLE_NAME = "sub_course_v2";

    public static final String COLUMN_SUBCOURSE_ID = "subcourse_id";
    public static final String COLUMN_COVER_URL = "cover_url";
    public static final String COLUMN_CAL = "cal";
    public static final String COLUMN_DIFFICULTY = "difficulty";
    public static final String COLUMN_TARGET = "target_s";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_INT_ID = "int_id";
    private static final String COLUMN_SMALL_COVER_URL = "smallcover_url";

    /**
     * The primary key is set by the app and read from the JSON key "id", even though its column is
     * named subcourse_id.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(COLUMN_SUBCOURSE_ID)
    @Expose
    @SerializedName("id")
    String subCourseId;

    @Expose
    int duration;

    @Column(COLUMN_SMALL_COVER_URL)
    @Expose
    @SerializedName("smallcover_url")
    String smallcoverUrl;

    @Column(COLUMN_COVER_URL)
    @Expose
    @SerializedName("cover_url")
    String coverUrl;

    @Column(COLUMN_CAL)
    @Expose
    int cal;

    @Column(COLUMN_DIFFICULTY)
    @Expose
    @SerializedName("difficulty")
    int difficulty;

    /**
     * Holds a JSON array of strings such as ["a","b"], which inflateInnerObject parses into
     * target.
     */
    @Column(COLUMN_TARGET)
    String targetStr;

    /**
     * Holds a JSON array of objects, each mapped to FitCourseContent. Its order is the order
     * FitExerciseExt matches against its actions by index.
     */
    @Column(COLUMN_CONTENT)
    String content;

    @Expose
    @SerializedName("name")
    @Column(COLUMN_NAME)
    String name;

    @Expose
    @SerializedName("description")
    @Column(COLUMN_DESC)
    String description;

    // 非 db 字段
    @Ignore
    List<FitCourseContent> contentList;

    @Ignore
    String[] target;

    /**
     * Requires a non-null source. contentList and target are assigned by reference, so both
     * instances share them afterwards.
     */
    public void copyFrom(FitSubCourse newCourse) {
        subCourseId = newCourse.getSubCourseId();

        smallcoverUrl = newCourse.getSmallcoverUrl();
        coverUrl = newCourse.getCoverUrl();

        cal = newCourse.getCal();
        duration = newCourse.getDuration();

        difficulty = newCourse.getDifficulty();

        targetStr = newCourse.getTargetStr();
        target = newCourse.getTarget();
        content = newCourse.getContent();
        contentList = newCourse.getActionContentList();

        name = newCourse.name;
        description = newCourse.description;
    }


    public boolean isValid() {
        return !TextUtils.isEmpty(getSubCourseId());
    }


    public void prepareWrite() {
    }

    /**
     * Only delegates to inflateInnerObject, which rebuilds contentList and target from the stored
     * text.
     */
    public void prepareRead() {
        inflateInnerObject();
    }

    public void inflateInnerObject() {
        // 1. contentList
        contentList = new ArrayList<>();

        // Null or empty content leaves an empty, non-null contentList, so getActionCount reports 0
        // rather than failing.
        if (!TextUtils.isEmpty(content)) {
            // A malformed array or a non-object element is caught and printed. Entries parsed
            // before it stay; for example, an array whose third element is a number keeps two
            // entries.
            try {
                JSONArray jsonArray = new JSONArray(content);

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        FitCourseContent actionContent;

                        String actionContentStr = jsonArray.getJSONObject(i).toString();

                        actionContent = GsonUtils.fromJson(actionContentStr, FitCourseContent.class);

                        contentList.add(actionContent);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // 2. target
        if (!TextUtils.isEmpty(targetStr)) {
            // Text that is missing, empty or does not parse as an array leaves target unchanged,
            // which is null on a fresh object.
            try {
                JSONArray jsonArray = new JSONArray(targetStr);

                if (jsonArray.length() > 0) {
                    // The array is sized up front and filled in order; for example, ["a","b","c"]
                    // gives three slots.
                    target = new String[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        target[i] = jsonArray.getString(i);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSubCourseId() {
        return subCourseId;
    }

    public void setSubCourseId(String mSubCourseId) {
        this.subCourseId = mSubCourseId;
    }


    public String getSmallcoverUrl() {
        return smallcoverUrl;
    }

    public void setSmallcoverUrl(String smallcoverUrl) {
        this.smallcoverUrl = smallcoverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public int getCal() {
        return cal;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public String getTargetStr() {
        return targetStr;
    }

    public void setTargetStr(String targetStr) {
        this.targetStr = targetStr;
    }

    public String[] getTarget() {
        return target;
    }

    public void setTarget(String[] target) {
        this.target = target;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<FitCourseContent> getActionContentList() {
        return contentList;
    }

    public void setActionContentList(List<FitCourseContent> contentList) {
        this.contentList = contentList;
    }


    /**
     * A negative or too-large position, or a call before inflation, gives null instead of
     * throwing.
     */
    public FitCourseContent getSubContentAt(int pos) {
        if (contentList != null && pos >= 0 && pos < contentList.size()) {
            return contentList.get(pos);
        }

        return null;
    }

    @NonNull
    public List<String> getActionIds() {
        List<String> newIdList = new ArrayList<>();

        if (contentList == null) {
            return newIdList;
        }

        for (FitCourseContent subContent : contentList) {
            newIdList.add(subContent.getStringId());
        }

        return newIdList;
    }


    /**
     * Counts parsed entries, not the raw content text, so the count is 0 until inflateInnerObject
     * has run.
     */
    public int getActionCount() {
        return contentList == null ? 0 : contentList.size();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    @Override
    public int getKcal() {
        // Integer division truncates, so a cal of 2500 gives 2 and any cal under 1000 gives 0.
        return cal / 1000;
    }

}
