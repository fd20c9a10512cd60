/*
 * Caches the course configuration. fetch downloads it with OkHttp, turns array fields into text
 * and parses the result with Gson. save then installs it in memory and, when it is cacheable,
 * replaces the LiteOrm tables and records the cache time, locale and version. Every read goes
 * through loaded(), which rebuilds the config from the tables when none is held or when FitManager
 * hands out a different database. Every public instance method except fetch is synchronized on the
 * single instance; fetch takes the lock only inside save, so the network call does not block
 * readers.
 */
package com.daltedex.fit;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.fit.bean.FitCourse;
import com.daltedex.fit.bean.FitCourseAction;
import com.daltedex.fit.bean.FitCourseConfig;
import com.daltedex.fit.bean.FitCourseContent;
import com.daltedex.fit.bean.FitDivision;
import com.daltedex.fit.bean.FitDivisionWithCourse;
import com.daltedex.fit.bean.FitExerciseExt;
import com.daltedex.fit.bean.FitSubCourse;
import com.daltedex.fit.course.bean.CourseDetail;
import com.daltedex.fit.course.bean.DataCategoryAux;
import com.daltedex.fit.course.request.FitRequest;
import com.daltedex.fit.course.request.result.ExerciseResult;
import com.daltedex.fit.error.FitError;
import com.daltedex.fit.util.GsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.litesuits.orm.LiteOrm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The course cache: fetches the course config from the course server, keeps it in memory and in
 * the LiteOrm tables the beans declare, and builds course lists and course details from it.
 * The server answers {"error_code": 0, "data": FitCourseConfig}; content, target and part come
 * as JSON arrays and are stored as their text.
 */
public class FitCourseManager {

    /**
     * FitManager appends this to the course server url to build the request url.
     */
    public static final String API_MAIN = "main";
    private static final String REST_ID = "__REST__";
    /**
     * Prefix of the preference key that holds the last stored version for each api; for example,
     * the api main gives version_main.
     */
    private static final String KEY_VERSION_PREFIX = "version_";

    private static final FitCourseManager INSTANCE = new FitCourseManager();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * The current config, null until first used; save replaces it whole.
     */
    private FitCourseConfig config;
    /**
     * The LiteOrm instance that config belongs to; when FitManager returns a different one,
     * loaded() reloads.
     */
    private LiteOrm configOrm;
    /**
     * Set by each save and read by isLastFetchChanged.
     */
    private boolean lastFetchChanged;

    public static FitCourseManager getInstance() {
        return INSTANCE;
    }

    public synchronized List<FitCourse> getCourses() {
        // A new list, so callers can reorder it without touching the cache, though the course
        // objects inside are shared.
        return new ArrayList<>(loaded().getCourses());
    }

    public synchronized FitCourse getCourse(String courseId) {
        // A linear scan that returns the first course with that id, or null; TextUtils.equals
        // treats two nulls as equal.
        for (FitCourse course : loaded().getCourses()) {
            if (TextUtils.equals(course.getCourseId(), courseId)) {
                return course;
            }
        }
        return null;
    }

    public synchronized ExerciseResult getExerciseResult() {
        // Each division is copied and given its courses in the order of its sub-content ids; an id
        // that matches no course is skipped.
        List<FitDivisionWithCourse> divisions = new ArrayList<>();
        for (FitDivision division : loaded().getDivisions()) {
            FitDivisionWithCourse withCourse = new FitDivisionWithCourse();
            withCourse.copyFrom(division);
            List<FitCourse> courses = new ArrayList<>();
            for (String id : division.getSubContentIds()) {
                // Calls getCourse while already holding the lock, which works because Java
                // monitors are reentrant.
                FitCourse course = getCourse(id);
                if (course != null) {
                    courses.add(course);
                }
            }
            withCourse.setCourseList(courses);
            divisions.add(withCourse);
        }
        // getCourses makes another copy of the course list for the result.
        return new ExerciseResult(getCourses(), divisions);
    }

    /**
     * A single course gives one exercise; a multi course gives one per sub-content entry, at the
     * entry's index (a rest entry gives an exercise without sub course). Null for an unknown
     * course.
     */
    public synchronized CourseDetail getCourseDetail(String courseId) {
        FitCourse course = getCourse(courseId);
        if (course == null) {
            return null;
        }
        List<FitExerciseExt> exercises = new ArrayList<>();
        if (course.isMultiCourse()) {
            for (int i = 0; i < course.getSubContentCount(); i++) {
                FitSubCourse subCourse = getSubCourse(course.getSubContentAt(i).getStringId());
                FitExerciseExt exercise;
                // No sub course with this entry's id gives an exercise built from the course
                // alone, still tagged with index i, so each exercise keeps its entry's index.
                if (subCourse == null) {
                    exercise = FitExerciseExt.create(course);
                    exercise.setSubCourseIndex(i);
                } else {
                    exercise = FitExerciseExt.create(course, i, subCourse);
                    // Actions follow the order of the sub course's action ids.
                    exercise.setActionList(getActions(subCourse.getActionIds()), true);
                }
                exercises.add(exercise);
            }
        } else {
            // A course that is not multi is treated as one exercise built from its own action ids.
            FitExerciseExt exercise = FitExerciseExt.create(course);
            exercise.setActionList(getActions(course.getActionIds()), true);
            exercises.add(exercise);
        }
        CourseDetail detail = new CourseDetail();
        detail.setCourse(course);
        detail.setExerciseExtList(exercises);
        return detail;
    }

    /**
     * A linear scan over the loaded sub courses that returns the first with a matching id, or
     * null.
     */
    private FitSubCourse getSubCourse(String id) {
        for (FitSubCourse subCourse : loaded().getSubCourses()) {
            if (TextUtils.equals(subCourse.getSubCourseId(), id)) {
                return subCourse;
            }
        }
        return null;
    }

    /** Fresh copies, so durations filled in for one course do not reach another. */
    private List<FitCourseAction> getActions(List<String> ids) {
        // The output follows the order of ids. An id with no matching action is skipped, a
        // repeated id gives a separate copy each time, and break keeps only the first matching
        // action.
        List<FitCourseAction> actions = new ArrayList<>();
        for (String id : ids) {
            for (FitCourseAction action : loaded().getActions()) {
                if (TextUtils.equals(action.getActionId(), id)) {
                    FitCourseAction copy = new FitCourseAction();
                    copy.copyFrom(action);
                    actions.add(copy);
                    break;
                }
            }
        }
        return actions;
    }

    /**
     * Reads the cache row that save writes for this api, from the database and not from memory.
     */
    public synchronized boolean isCacheValid(String api, String locale) {
        DataCategoryAux aux = FitManager.getInstance().getLiteOrm()
                .queryById(DataCategoryAux.generateCourseCategoryId(api), DataCategoryAux.class);
        // Without a row, or with a row fetched for another locale, the cache is invalid.
        if (aux == null || !TextUtils.equals(aux.getCacheLocale(), locale)) {
            return false;
        }
        long age = System.currentTimeMillis() - aux.getCacheTime();
        // cacheValidTime is in seconds; for example, 3600 allows an age under 3,600,000 ms. A
        // clock set back after caching makes the age negative, and then the cache is invalid.
        return age >= 0 && age < FitManager.getInstance().getConfig().getCacheValidTime() * 1000L;
    }

    /** True when the last successful fetch brought a version other than the cached one. */
    public synchronized boolean isLastFetchChanged() {
        return lastFetchChanged;
    }

    /**
     * One GET of url?locale=..; on success the answer replaces the cache (stored when cacheable).
     * A server error code is kept in serverCode.
     */
    public FitError fetch(String url, String locale, String api, boolean cacheable) {
        // Starts as a failure; every return except the success path hands back this object with
        // the codes and message gathered so far.
        FitError error = FitError.create(false);
        HttpUrl httpUrl = HttpUrl.parse(url);
        // A url that HttpUrl cannot parse fails before any network call.
        if (httpUrl == null) {
            error.setMsg("bad url: " + url);
            return error;
        }
        Request request = new Request.Builder()
                .url(httpUrl.newBuilder().addQueryParameter("locale", locale).build())
                .build();
        // try-with-resources closes the response on every path. execute blocks the calling thread
        // for up to the 10-second connect and read timeouts.
        try (Response response = client.newCall(request).execute()) {
            error.setHttpCode(response.code());
            // Any non-2xx code fails, with the code as the message.
            if (!response.isSuccessful() || response.body() == null) {
                error.setMsg("http " + response.code());
                return error;
            }
            // A body that is not a JSON object, or that lacks error_code, throws here and ends in
            // the catch.
            JsonObject body = new JsonParser().parse(response.body().string()).getAsJsonObject();
            int serverCode = body.get("error_code").getAsInt();
            error.setServerCode(serverCode);
            // A zero code without data still fails. The server's msg is preferred as the message
            // when it is present.
            if (serverCode != 0 || !body.has("data")) {
                error.setMsg(body.has("msg") ? body.get("msg").getAsString() : "server error " + serverCode);
                return error;
            }
            JsonObject data = body.getAsJsonObject("data");
            // Only items in these four lists are reshaped before Gson reads them; other keys pass
            // through as they are.
            for (String list : new String[]{"courses", "subCourses", "actions", "divisions"}) {
                if (data.has(list)) {
                    for (JsonElement item : data.getAsJsonArray(list)) {
                        packArrays(item.getAsJsonObject());
                    }
                }
            }
            FitCourseConfig fetched = GsonUtils.fromJson(data.toString(), FitCourseConfig.class);
            fetched.setValid(true);
            // Exceptions from save, such as database errors, also reach the catch below.
            save(fetched, locale, api, cacheable);
            return FitError.create(true);
        } catch (Exception e) {
            bbase.loge("FitCourseManager fetch failed: " + e);
            // String.valueOf turns a null exception message into the text "null".
            error.setMsg(String.valueOf(e.getMessage()));
            return error;
        }
    }

    /** The bean fields for content, target and part hold JSON array text. */
    private static void packArrays(JsonObject item) {
        // content is replaced by its text under the same key. target and part gain text copies
        // under targetStr and partStr, and the original keys are kept; for example,
        // {"target":[1,2]} becomes {"target":[1,2],"targetStr":"[1,2]"}.
        packArray(item, "content", "content");
        packArray(item, "target", "targetStr");
        packArray(item, "part", "partStr");
    }

    private static void packArray(JsonObject item, String key, String field) {
        JsonElement value = item.get(key);
        // An absent value, or one that is not an array, leaves the item unchanged.
        if (value != null && value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            if (key.equals(field)) {
                item.remove(key);
            }
            item.addProperty(field, array.toString());
        }
    }

    private synchronized void save(FitCourseConfig fetched, String locale, String api, boolean cacheable) {
        // A missing list becomes empty, so the loops below and later reads through loaded() do not
        // meet null.
        fetched.setCourses(orEmpty(fetched.getCourses()));
        fetched.setSubCourses(orEmpty(fetched.getSubCourses()));
        fetched.setActions(orEmpty(fetched.getActions()));
        fetched.setDivisions(orEmpty(fetched.getDivisions()));
        // Sorts courses by ascending sortPosition; for example, positions 3, 1, 2 come out as 1,
        // 2, 3.
        Collections.sort(fetched.getCourses(), (a, b) -> a.getSortPosition() - b.getSortPosition());
        // One timestamp is shared by every row and by the cache record of this save.
        long now = System.currentTimeMillis();
        for (FitCourse course : fetched.getCourses()) {
            course.inflateInnerObject();
            course.setUpdateTime(now);
        }
        for (FitSubCourse subCourse : fetched.getSubCourses()) {
            subCourse.inflateInnerObject();
            subCourse.setUpdateTime(now);
        }
        for (FitCourseAction action : fetched.getActions()) {
            action.inflateInnerObject();
            action.setUpdateTime(now);
        }
        for (FitDivision division : fetched.getDivisions()) {
            division.inflateInnerObject();
        }
        Context context = bbase.app();
        String versionKey = KEY_VERSION_PREFIX + api;
        // The version from the last cacheable save for this api, or null before any such save.
        String oldVersion = context.getSharedPreferences(FitManager.PREF_NAME, Context.MODE_PRIVATE)
                .getString(versionKey, null);
        // Compares against the config in use before it is replaced; calling loaded() here may
        // first read it from the tables. An empty current course list counts as a change even when
        // the versions match.
        lastFetchChanged = loaded().getCourses().isEmpty()
                || !TextUtils.equals(oldVersion, fetched.getVersion());
        config = fetched;
        // Setting configOrm to the current database stops loaded() from replacing the new config
        // with the old table contents.
        configOrm = FitManager.getInstance().getLiteOrm();
        // A non-cacheable fetch changes memory only; the tables, cache row and stored version stay
        // as they were, so the next comparison is still against the last stored version.
        if (!cacheable) {
            return;
        }
        LiteOrm orm = FitManager.getInstance().getLiteOrm();
        // The tables are emptied and then refilled, so rows for items the server no longer sends
        // are removed.
        orm.deleteAll(FitCourse.class);
        orm.deleteAll(FitSubCourse.class);
        orm.deleteAll(FitCourseAction.class);
        orm.deleteAll(FitDivision.class);
        orm.save(fetched.getCourses());
        orm.save(fetched.getSubCourses());
        orm.save(fetched.getActions());
        orm.save(fetched.getDivisions());
        // The row that isCacheValid reads, keyed by api and holding this save's time and locale.
        DataCategoryAux aux = new DataCategoryAux();
        aux.setId(DataCategoryAux.generateCourseCategoryId(api));
        aux.setCategory(FitRequest.DataCategory.COURSE.getCategory());
        aux.setCacheTime(now);
        aux.setCacheLocale(locale);
        aux.setUpdateTime(now);
        orm.save(aux);
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // save already reads this version.
        context.getSharedPreferences(FitManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(versionKey, fetched.getVersion()).apply();
    }

    /** The in-memory config, read from the database on first use. */
    private FitCourseConfig loaded() {
        LiteOrm orm = FitManager.getInstance().getLiteOrm();
        // Only runs inside the synchronized public methods or save. A new LiteOrm from FitManager,
        // made for example after the application context changes, forces a reload, so a config
        // read from another database is not served.
        if (config == null || configOrm != orm) {
            configOrm = orm;
            FitCourseConfig stored = new FitCourseConfig();
            stored.setCourses(orm.query(FitCourse.class));
            stored.setSubCourses(orm.query(FitSubCourse.class));
            stored.setActions(orm.query(FitCourseAction.class));
            stored.setDivisions(orm.query(FitDivision.class));
            // Stored rows are prepared with prepareRead, while rows just fetched get
            // inflateInnerObject in save; divisions use inflateInnerObject in both places.
            for (FitCourse course : stored.getCourses()) {
                course.prepareRead();
            }
            for (FitSubCourse subCourse : stored.getSubCourses()) {
                subCourse.prepareRead();
            }
            for (FitCourseAction action : stored.getActions()) {
                action.prepareRead();
            }
            for (FitDivision division : stored.getDivisions()) {
                division.inflateInnerObject();
            }
            config = stored;
        }
        return config;
    }

    private static <T> List<T> orEmpty(List<T> list) {
        // Returns the same list when one is present, not a copy.
        return list == null ? new ArrayList<>() : list;
    }
}
