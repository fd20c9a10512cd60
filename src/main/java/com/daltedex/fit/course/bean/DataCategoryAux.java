/*
 * Persistent record in the category_aux table that marks a cached data category by id, along with
 * when and under which locale it was cached. The static helpers build the ids. Course-related ids
 * join a category string and an API name with an underscore, and other categories use the category
 * string alone.
 */
package com.daltedex.fit.course.bean;

import com.daltedex.fit.course.request.FitRequest;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * Description : 数据存储辅助标志类
 */
@Table("category_aux")
public class DataCategoryAux extends FitDbTimeColumns implements Serializable{

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_CACHE_TIME = "cache_time";
    public static final String COLUMN_CACHE_LOCALE = "cache_locale";

    /**
     * For example, api "list" gives "course_list".
     */
    public static String generateCourseCategoryId(String api){
        return FitRequest.DataCategory.COURSE.getCategory() + "_" + api;
    }

    public static String generateCourseDetailId(String api){
        return FitRequest.DataCategory.COURSE_DETAIL.getCategory() + "_" + api;
    }

    public static String generateCategoryId(FitRequest.DataCategory category){
        return category.getCategory();
    }

    /**
     * AssignType.BY_MYSELF means the ORM does not generate this key, so id has to be set, for
     * example from one of the generate helpers, before saving.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(COLUMN_ID)
    String id;

    @Column(COLUMN_CATEGORY)
    String category;

    @Column(COLUMN_CACHE_TIME)
    long cacheTime;

    @Column(COLUMN_CACHE_LOCALE)
    String cacheLocale;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getCacheLocale() {
        return cacheLocale;
    }

    public void setCacheLocale(String cacheLocale) {
        this.cacheLocale = cacheLocale;
    }
}
