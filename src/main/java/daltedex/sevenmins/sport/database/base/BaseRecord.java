/*
 * Base class for user records stored through LiteOrm and serialized with Gson. It holds the owner
 * id and the create and update times as columns. Subclasses supply buildId, and the callers shown
 * run fillUserId before it. The Expose annotations mark these fields for Gson when exposure
 * filtering is on.
 */
package daltedex.sevenmins.sport.database.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Column;

import daltedex.sevenmins.sport.database.UserIdProvider;

import java.io.Serializable;

/**
 * Columns every user record shares: the owner and when the row was created and last changed.
 * Subclasses build their primary key from these and their own fields.
 */
public abstract class BaseRecord implements Serializable, Cloneable {

    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    @Column(COLUMN_USER_ID)
    @Expose
    @SerializedName("user_id")
    private String userId;

    @Column(COLUMN_CREATE_TIME)
    @Expose
    @SerializedName("create_time")
    private long createTime;

    @Column(COLUMN_UPDATE_TIME)
    @Expose
    @SerializedName("update_time")
    private long updateTime;

    public abstract void buildId();

    public void fillUserId() {
        // Sets the owner to UserIdProvider's current id, which buildId in a subclass may then use.
        userId = UserIdProvider.currentUserId();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Makes a shallow field copy through Object.clone. Because the class implements Cloneable,
        // this does not throw for subclasses.
        return super.clone();
    }
}
