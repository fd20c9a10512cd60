/*
 * Abstract base holding a string id that serves as the Gson "id" field and as the database primary
 * key, assigned by the app rather than generated; copyFrom takes only the id and ignores a null
 * source.
 */
package com.daltedex.fit.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 若一个实体需要有主键，则继承此类
 */
public abstract class FitNodeId {

    public static final String COLUMN_STRING_ID = "id";

    @Expose
    @SerializedName("id")
    @Column(COLUMN_STRING_ID)
    @PrimaryKey(AssignType.BY_MYSELF)
    String id;


    public void copyFrom(FitNodeId node) {
        if (node == null)
            return;

        id = node.id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
