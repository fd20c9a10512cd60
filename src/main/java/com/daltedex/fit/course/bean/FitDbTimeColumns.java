package com.daltedex.fit.course.bean;

import com.litesuits.orm.db.annotation.Column;

/**
 * Time column shared by the cached tables: when the row was last written (ms).
 */
public abstract class FitDbTimeColumns {

    public static final String COLUMN_UPDATE_TIME = "update_time";

    @Column(COLUMN_UPDATE_TIME)
    long updateTime;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
