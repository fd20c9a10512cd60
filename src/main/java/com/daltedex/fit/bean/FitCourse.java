/*
 * A course record stored in the course_v2 table through litesuits ORM and filled from JSON through
 * Gson annotations. Its sub-items and its target and part lists are stored as JSON array text in
 * content, targetStr and partStr. inflateInnerObject, called through prepareRead, parses those
 * into subContentList, target and part, which are not stored. The course type decides what the
 * sub-items are: types 1 and 2 hold sub courses, and any other type holds actions. The count and
 * id helpers follow that split.
 */
package com.daltedex.fit.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.daltedex.fit.util.GsonUtils;
import com.daltedex.fit.course.sort.Sortable;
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
import org.json.JSONObject;

@Table("course_v2")
public class FitCourse extends FitDbTimeColumns
                    implements FitCourseBaseWrapper, Sortable, Serializable {

    public static final String COLUMN_INT_ID = "int_id";

    public static final String COLUMN_COURSE_ID = "course_id";
    public static final String COLUMN_COURSE_TYPE = "course_type";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_CAL = "cal";
    public static final String COLUMN_IS_PAID = "is_paid";
    public static final String COLUMN_GOODS_ID = "goods_id";
    public static final String COLUMN_COVER_URL = "cover_url";
    public static final String COLUMN_SMALL_COVER_URL = "smallcover_url";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_IS_HOT = "is_hot";
    public static final String COLUMN_HISTORY_URL = "history_url";
    public static final String COLUMN_DIFFICULTY = "difficulty";
    public static final String COLUMN_DIFFICULTY_TITLE = "difficulty_title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_TARGET = "target_s";
    public static final String COLUMN_PART = "part_s";

    /**
     * Only types 1 and 2 count as multi-course, for example type 1 is multi and type 0 or 3 is
     * not.
     */
    public static boolean isMultiCourseType(int type){
        return type == 1 || type == 2;
    }

    /**
     * The primary key is the JSON "id", assigned by the object itself rather than generated by the
     * database.
     */
    @Column(COLUMN_COURSE_ID)
    @PrimaryKey(AssignType.BY_MYSELF)
    @SerializedName("id")
    @Expose
    String courseId;

    @Column(COLUMN_COURSE_TYPE)
    @SerializedName("type")
    @Expose
    int type;

    @Column(COLUMN_GENDER)
    @Expose
    String gender;

    @Column(COLUMN_DURATION)
    @Expose
    int duration;

    @Column(COLUMN_CAL)
    @Expose
    int cal;

    /**
     * Read from JSON key "is_paid_course" but stored in column is_paid.
     */
    @Column(COLUMN_IS_PAID)
    @SerializedName("is_paid_course")
    @Expose
    boolean paid;

    @Column(COLUMN_GOODS_ID)
    @SerializedName("goods_id")
    @Expose
    String goodsId;

    @Column(COLUMN_COVER_URL)
    @SerializedName("cover_url")
    @Expose
    String coverUrl;

    @Column(COLUMN_SMALL_COVER_URL)
    @SerializedName("smallcover_url")
    @Expose
    String smallCoverUrl;

    @Column(COLUMN_NAME)
    @SerializedName("name")
    @Expose
    String name;

    @Column(COLUMN_DESC)
    @SerializedName("description")
    @Expose
    String description;

    @Column(COLUMN_IS_HOT)
    @SerializedName("is_hot")
    @Expose
    boolean hot;

    @Column(COLUMN_HISTORY_URL)
    @SerializedName("history_url")
    @Expose
    String historyUrl;

    @Column(COLUMN_DIFFICULTY)
    @SerializedName("difficulty")
    @Expose
    int difficulty;

    @Column(COLUMN_DIFFICULTY_TITLE)
    @SerializedName("difficulty_title")
    @Expose
    String difficultyTitle;

    /**
     * JSON array text of sub-items, with a column but no Gson annotation here. It is the source
     * that inflateInnerObject turns into subContentList.
     */
    @Column(COLUMN_CONTENT)
    String content;

    /**
     * Exposed to JSON but not stored. getSortPosition returns it for sorting.
     */
    @Expose
    @Ignore
    int position;

    /**
     * Rebuilt from content by inflateInnerObject and not persisted.
     */
    @Ignore
    List<FitCourseContent> subContentList;

    /**
     * JSON array text of strings that is parsed into target. partStr is parsed into part the same
     * way.
     */
    @Column(COLUMN_TARGET)
    String targetStr;

    @Column(COLUMN_PART)
    String partStr;

    @Ignore
    String[] target;

    @Ignore
    String[] part;

    /**
     * A null src leaves this object unchanged. The list and arrays are copied as references, so
     * they are shared with src. goodsId goes through getGoodsId, so a null goodsId in src becomes
     * "" here.
     */
    public void copyFrom(FitCourse src){
        if(src != null){
            this.courseId = src.getCourseId();
            this.type = src.getCourseType();
            this.gender = src.getGender();
            this.duration = src.getDuration();
            this.cal = src.getCal();
            this.paid = src.isPaid();
            this.goodsId = src.getGoodsId();
            this.smallCoverUrl = src.getSmallCoverUrl();
            this.coverUrl = src.getCoverUrl();
            this.hot = src.isHot();
            this.targetStr = src.getTargetStr();
            this.partStr = src.getPartStr();
            this.target = src.getTarget();
            this.part = src.getPart();
            this.historyUrl = src.getHistoryUrl();
            this.content = src.getContent();
            this.subContentList = src.getSubContentList();
            this.difficulty = src.getDifficulty();
            this.difficultyTitle = src.difficultyTitle;
            this.name = src.name;
            this.description =src.description;
            this.position = src.position;
        }
    }

    /**
     * Valid only when the id is non-null and non-empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(getCourseId());
    }

    public boolean isMultiCourse(){
        return isMultiCourseType(type);
    }

    /**
     * Never returns null: a missing goods id reads as "".
     */
    public String getGoodsId() {
        return goodsId == null ? "": goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void prepareWrite() {
    }

    /**
     * Rebuilds the in-memory fields from the stored strings. Without this call, a course read from
     * the table has no subContentList, target or part.
     */
    public void prepareRead() {
        this.inflateInnerObject();
    }

    /**
     * The list is always replaced, even when content is empty, so old entries never survive.
     * target and part are replaced only when their text parses to a non-empty array. An empty or
     * invalid string leaves the previous array, and a parse failure partway keeps the items added
     * before it.
     */
    public void inflateInnerObject(){
        subContentList = new ArrayList<>();
        if(!TextUtils.isEmpty(content)) {
            try {
                JSONArray jsonArray = new JSONArray(this.content);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        FitCourseContent action = GsonUtils.fromJson(item.toString(), FitCourseContent.class);
                        subContentList.add(action);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if(!TextUtils.isEmpty(targetStr)) {
            try {
                // For example, targetStr ["arm","leg"] gives target {"arm","leg"}, while [] leaves
                // target as it was.
                JSONArray jsonArray = new JSONArray(targetStr);
                if (jsonArray.length() > 0) {
                    target = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String item = jsonArray.getString(i);
                        target[i] = item;
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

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

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getCourseType() {
        return type;
    }

    public void setCourseType(int courseType) {
        this.type = courseType;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int getCal() {
        return cal;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getSmallCoverUrl() {
        return smallCoverUrl;
    }

    public void setSmallCoverUrl(String smallCoverUrl) {
        this.smallCoverUrl = smallCoverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTargetStr() {
        return targetStr;
    }

    public void setTargetStr(String targetStr) {
        this.targetStr = targetStr;
    }

    public String getPartStr() {
        return partStr;
    }

    public void setPartStr(String partStr) {
        this.partStr = partStr;
    }

    public String[] getTarget() {
        return target;
    }

    public void setTarget(String[] target) {
        this.target = target;
    }

    public String[] getPart() {
        return part;
    }

    public void setPart(String[] part) {
        this.part = part;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public String getHistoryUrl() {
        return historyUrl;
    }

    public void setHistoryUrl(String historyUrl) {
        this.historyUrl = historyUrl;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public String getDifficultyTitle() {
        return difficultyTitle;
    }

    public void setDifficultyTitle(String difficultyTitle) {
        this.difficultyTitle = difficultyTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<FitCourseContent> getSubContentList() {
        return subContentList;
    }

    /**
     * Replaces only the in-memory list. content is left as it is, so the next inflateInnerObject
     * rebuilds the list from content.
     */
    public void setSubcontentList(List<FitCourseContent> subContentList) {
        this.subContentList = subContentList;
    }

    /**
     * Counts entries whatever the type. getActionCount and getSubCourseCount each return the size
     * only for their own course kind and 0 otherwise. For example, type 1 with three entries gives
     * 3 sub courses and 0 actions.
     */
    public int getSubContentCount(){
        return subContentList == null ? 0: subContentList.size();
    }

    public int getActionCount(){
        return !isMultiCourse() && subContentList != null ? subContentList.size() : 0;
    }

    public int getSubCourseCount(){
        return isMultiCourse() && subContentList != null ? subContentList.size() : 0;
    }

    // Counts sub courses, skipping empty ids and rest placeholders.
    public int getValidSubCourseCount(){
        int count = 0;
        if(isMultiCourse() && subContentList != null){
            for(FitCourseContent content: subContentList){
                // For example, ids "a", "__REST__" and "" in a multi course count as 1.
                if(!TextUtils.isEmpty(content.getStringId()) && !TextUtils.equals(content.getStringId(), "__REST__")){
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns null rather than throwing when there is no list or the index is out of range.
     */
    public FitCourseContent getSubContentAt(int index){
        return subContentList !=null && index >= 0 && index < subContentList.size() ?
                subContentList.get(index): null;
    }

    @NonNull
    public List<String> getActionIds(){
        List<String> actionIds = new ArrayList<>();
        if(!isMultiCourse() && subContentList != null){
            for(FitCourseContent item: subContentList){
                actionIds.add(item.getStringId());
            }
        }
        return actionIds;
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
        // Integer division truncates: cal 2500 gives 2, and anything below 1000 gives 0.
        return cal/1000;
    }

    @Override
    public int getSortPosition() {
        return position;
    }
}
