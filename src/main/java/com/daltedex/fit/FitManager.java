package com.daltedex.fit;

import android.content.Context;

import com.daltedex.business.bbase;
import com.daltedex.fit.bean.FitConfig;
import com.daltedex.fit.course.bean.CourseDetail;
import com.daltedex.fit.course.request.CourseDetailRequest;
import com.daltedex.fit.course.request.ExerciseRequest;
import com.daltedex.fit.course.request.FitRequest;
import com.daltedex.fit.course.request.result.ExerciseResult;
import com.daltedex.fit.util.LocaleFormatter;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;

import java.util.Locale;

import daltedex.sevenmins.sport.R;

/**
 * Entry point of the course client: its config, the course cache database and request builders
 * that carry the course server url (setting "course_url" in prefs "fit_course", else the
 * fit_course_url resource) and the device locale.
 */
public class FitManager {

    public static final String PREF_NAME = "fit_course";
    public static final String KEY_COURSE_URL = "course_url";
    private static final String DB_NAME = "fit_course.db";

    private static final FitManager INSTANCE = new FitManager();
    private static final CacheManager CACHE_MANAGER = new CacheManager();

    private final FitConfig config = FitConfig.defaultConfig();
    private LiteOrm liteOrm;
    private Context ormContext;

    public static FitManager getInstance() {
        return INSTANCE;
    }

    public static CacheManager getCacheManager() {
        return CACHE_MANAGER;
    }

    public FitConfig getConfig() {
        return config;
    }

    public FitRequest.Builder<ExerciseResult> newRequest() {
        return new ExerciseRequest.Builder()
                .setUrl(getCourseUrl() + FitCourseManager.API_MAIN)
                .setLocale(Locale.getDefault());
    }

    public FitRequest.Builder<CourseDetail> newCourseDetailRequest(String courseId) {
        return new CourseDetailRequest.Builder(courseId)
                .setUrl(getCourseUrl() + FitCourseManager.API_MAIN)
                .setLocale(Locale.getDefault());
    }

    public String getCourseUrl() {
        Context context = bbase.app();
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(KEY_COURSE_URL, context.getString(R.string.fit_course_url));
    }

    /** The cache database of the running application. */
    public synchronized LiteOrm getLiteOrm() {
        if (liteOrm == null || ormContext != bbase.app()) {
            ormContext = bbase.app();
            liteOrm = LiteOrm.newSingleInstance(new DataBaseConfig(bbase.app(), DB_NAME));
            liteOrm.setDebugged(config.isDebugMode());
        }
        return liteOrm;
    }

    /**
     * Whether a cached api answer is younger than the config's cacheValidTime (seconds) and was
     * fetched for the current locale.
     */
    public static class CacheManager {
        public boolean isCacheValid(String api) {
            return FitCourseManager.getInstance().isCacheValid(api, LocaleFormatter.format(Locale.getDefault()));
        }
    }
}
