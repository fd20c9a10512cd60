/*
 * Stores one course division as a row in course_div_v2 and maps the same fields to and from JSON
 * through Gson annotations. Its child entries are kept as one JSON array string in content.
 * inflateInnerObject must run after content is set to fill subContentList, which getSubContentIds
 * and getSubContentCount read. copyFrom refreshes an instance in place from another division.
 */
package com.daltedex.fit.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.daltedex.fit.util.GsonUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@Table(FitDivision.TABLE_NAME)
public class FitDivision extends FitNodeId implements Serializable {
    public static final String TABLE_NAME = "course_div_v2";

    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_COVER_URL = "cover_url";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_DESC = "desc";

    @Expose
    @SerializedName("name")
    @Column(COLUMN_NAME)
    String name;

    @Expose
    @SerializedName("description")
    @Column(COLUMN_DESC)
    String description;

    @Expose
    @SerializedName("position")
    @Column(COLUMN_POSITION)
    int position;   // 显示顺序

    @Expose
    @SerializedName("cover_url")
    @Column(COLUMN_COVER_URL)
    String coverUrl;

    /**
     * Holds JSON array text such as [{"id":"a"},{"id":"b"}], which inflateInnerObject turns into
     * two DivSubContent entries; unlike the fields above it has no Gson annotations.
     */
    @Column(COLUMN_CONTENT)
    String content; // 子内容

    // 非 db 字段
    @Ignore
    List<DivSubContent> subContentList;


    /**
     * Only the inherited id is checked; a division with an empty name or content still counts as
     * valid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(getId());
    }


    /**
     * A null source leaves this object unchanged. subContentList is assigned by reference, so both
     * divisions share one list afterwards.
     */
    public void copyFrom(FitDivision script) {
        if (script == null) {
            return;
        }

        super.copyFrom(script);

        coverUrl = script.coverUrl;
        content = script.content;
        subContentList = script.subContentList;
        name = script.name;
        description = script.description;
        position = script.position;
    }


    public void prepareWrite() {
    }

    public void inflateInnerObject() {
        // Each call starts from a fresh list, so repeated inflation replaces entries rather than
        // appending them, and null or empty content gives an empty, non-null list.
        subContentList = new ArrayList<>();

        if (!TextUtils.isEmpty(content)) {
            // A parse failure is caught and only printed; entries parsed before the failing
            // element stay in the list.
            try {
                JSONArray jsonArray = new JSONArray(content);

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element must be a JSON object, since getJSONObject throws
                        // otherwise; it is re-serialized so GsonUtils can map its id onto
                        // DivSubContent.
                        String item = jsonArray.getJSONObject(i).toString();

                        DivSubContent subContent = GsonUtils.fromJson(item, DivSubContent.class);

                        subContentList.add(subContent);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<DivSubContent> getSubContentList() {
        return subContentList;
    }

    @NonNull
    public List<String> getSubContentIds() {
        // Ids come back in list order in a new list, which is empty rather than null when
        // subContentList was never set or inflated.
        List<String> ids = new ArrayList<>();

        if (subContentList != null) {
            for (DivSubContent entity : subContentList) {
                ids.add(entity.getId());
            }
        }

        return ids;
    }


    public void setSubContentList(List<DivSubContent> subContentList) {
        this.subContentList = subContentList;
    }


    public int getSubContentCount() {
        return subContentList == null ? 0 : subContentList.size();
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

    public static class DivSubContent extends FitNodeId {
    }
}
