/*
 * Holds a single shared LiteOrm handle for the "7min.db" database at schema version 20 and runs
 * every write or delete on a small background thread pool, so callers return at once and get no
 * result. When the stored version is older, LiteOrm calls back into onUpdate, which runs the
 * migration chain under an `upgrading` flag, posts an UpgradeEvent and reports progress to
 * Analytics. isReady lets callers check that setup has finished and no migration is running.
 * Static helpers resolve course names, string and drawable resources by name, and video keys.
 */
package daltedex.sevenmins.sport.database;

import android.arch.lifecycle.Observer;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.fit.FitCourseManager;
import com.daltedex.fit.bean.FitCourse;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.SQLiteHelper;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.utils.IDHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.support.annotation.Nullable;

public class SMDataHelper implements SQLiteHelper.OnUpdateListener
{
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SMDataHelper instance;
    private static final String TAG = "SQL";
    private static final String DB_NAME = "7min.db";
    private static final String ACTION_VIDEO_PREFIX = "action_video_";
    private static final int DB_VERSION = 20;


    private LiteOrm liteOrm;
    private boolean upgrading = false;
    private final Object lock = new Object();
    private boolean initialized = false;
    private Executor executor;

    private SMDataHelper()
    {
        // Pool sizing: one core thread and a queue of five, so extra threads up to five start only
        // once the queue is full. With ten tasks already running or waiting, the eleventh goes to
        // the rejection handler. Because up to five threads can run, tasks submitted in sequence
        // may execute in parallel or out of order.
        LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>(5);
        RejectedExecutionHandler handler = (r, executor) -> {
            // An overflow task gets its own one-off thread. shutdown only stops new submissions,
            // so the task already handed over still runs.
            ExecutorService fallback = Executors.newSingleThreadExecutor();
            fallback.execute(r);
            fallback.shutdown();
        };
        executor = new ThreadPoolExecutor(1, 5, 1, TimeUnit.SECONDS, blockingQueue, handler);
        initDatabase();
    }

    public static SMDataHelper getInstance()
    {
        if (instance == null)
        {
            synchronized (SMDataHelper.class)
            {
                if (instance == null)
                {
                    instance = new SMDataHelper();
                }
            }
        }
        return instance;
    }

    private void initDatabase()
    {
        // initialized is false while LiteOrm is being built, so isReady reports false during that
        // window.
        if (liteOrm == null)
        {
            initialized = false;
            DataBaseConfig config = new DataBaseConfig(bbase.app(), DB_NAME);
            config.dbVersion = DB_VERSION;
            // Registering this as the listener is what makes LiteOrm call onUpdate when the stored
            // version is below DB_VERSION.
            config.onUpdateListener = this;
            config.debugged = false;
            liteOrm = LiteOrm.newSingleInstance(config);
            initialized = true;
        }
        liteOrm.setDebugged(false);
    }

    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Events arrive in the order begin, then succeed (from runUpgrade), then end.
        reportUpgrade(UpgradeState.begin, oldVersion, newVersion);
        bbase.loge("db upgrade from" + oldVersion + " -> " + newVersion);
        runUpgrade(db, oldVersion, newVersion);
        reportUpgrade(UpgradeState.end, oldVersion, newVersion);
    }

    private void runUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        synchronized (lock)
        {
            // Held under lock so isUpgrading on other threads sees the change.
            upgrading = true;
        }
        // The migrator must be bound to this database before any upgrade step runs.
        SchemaMigrator.getInstance().attach(DB_NAME, db);
        // steps fall through so that every later migration runs as well
        switch (oldVersion)
        {
            case 1:
            case 2:
            case 3:
            case 4:
                SchemaMigrator.getInstance().upgradeFrom1To4();
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                SchemaMigrator.getInstance().upgradeFrom5To15();
            case 16:
                SchemaMigrator.getInstance().upgradeTo16();
            case 17:
                SchemaMigrator.getInstance().upgradeTo17();
            case 18:
                SchemaMigrator.getInstance().upgradeTo18();
            case 19:
                SchemaMigrator.getInstance().upgradeTo19();
            default:
        }
        synchronized (lock)
        {
            upgrading = false;
        }
        // Posted after the flag is cleared, so subscribers that check isReady see true unless
        // setup itself is incomplete.
        org.greenrobot.eventbus.EventBus.getDefault().post(new UpgradeEvent());
        reportUpgrade(UpgradeState.succeed, oldVersion, newVersion);
    }

    public LiteOrm getLiteOrm()
    {
        // Lazy fallback; the constructor normally has already built liteOrm.
        if (liteOrm == null)
        {
            initDatabase();
        }
        return liteOrm;
    }

    /**
     * Every write and delete method below queues its call on the pool and returns before it runs.
     * Exceptions thrown there stay on the worker thread and are not passed back to the caller.
     */
    public void save(Object object)
    {
        executor.execute(() -> {
            SMDataHelper.this.getLiteOrm().save(object);
        });
    }

    public <T> void save(Collection<T> collection)
    {
        executor.execute(() -> {
            SMDataHelper.this.getLiteOrm().save(collection);
        });
    }

    public void insert(Object object)
    {
        executor.execute(() -> {
            SMDataHelper.this.getLiteOrm().insert(object);
        });
    }

    public void insert(Object object, ConflictAlgorithm conflictAlgorithm)
    {
        executor.execute(() -> {
            getLiteOrm().insert(object, conflictAlgorithm);
        });
    }

    public <T> void insert(Collection<T> collection)
    {
        executor.execute(() -> {
            getLiteOrm().insert(collection);
        });
    }

    public <T> void insert(Collection<T> collection, ConflictAlgorithm conflictAlgorithm)
    {
        executor.execute(() -> {
            getLiteOrm().insert(collection, conflictAlgorithm);
        });
    }

    public void update(Object object)
    {
        executor.execute(() -> {
            getLiteOrm().update(object);
        });
    }

    public void update(Object object, ConflictAlgorithm conflictAlgorithm)
    {
        executor.execute(() -> {
            getLiteOrm().update(object, conflictAlgorithm);
        });
    }

    public void update(Object object, ColumnsValue cv, ConflictAlgorithm conflictAlgorithm)
    {
        executor.execute(() -> {
            getLiteOrm().update(object, cv, conflictAlgorithm);
        });
    }

    public <T> void update(Collection<T> collection)
    {
        executor.execute(() -> {
            getLiteOrm().update(collection);
        });
    }

    public <T> void update(Collection<T> list, ConflictAlgorithm conflictAlgorithm)
    {
        executor.execute(() -> {
            getLiteOrm().update(list, conflictAlgorithm);
        });
    }

    public <T> void update(Collection<T> collection, ColumnsValue cv, ConflictAlgorithm conflictAlgorithm)
    {
        executor.execute(() -> {
            getLiteOrm().update(collection, cv, conflictAlgorithm);
        });
    }

    public void update(WhereBuilder where, ColumnsValue cv, ConflictAlgorithm conflictAlgorithm)
    {
        executor.execute(() -> {
            getLiteOrm().update(where, cv, conflictAlgorithm);
        });
    }

    public void delete(Object obj)
    {
        executor.execute(() -> {
            getLiteOrm().delete(obj);
        });
    }

    public <T> void delete(Class<T> claxx)
    {
        executor.execute(() -> {
            getLiteOrm().delete(claxx);
        });
    }

    public <T> void deleteAll(Class<T> claxx)
    {
        executor.execute(() -> {
            getLiteOrm().deleteAll(claxx);
        });
    }

    public <T> void delete(Class<T> claxx, long start, long length, String orderAscColumn)
    {
        executor.execute(() -> {
            getLiteOrm().delete(claxx, start, length, orderAscColumn);
        });
    }

    public <T> void delete(Collection<T> collection)
    {
        executor.execute(() -> {
            getLiteOrm().delete(collection);
        });
    }

    public <T> void delete(Class<T> claxx, WhereBuilder where)
    {
        executor.execute(() -> {
            getLiteOrm().delete(claxx, where);
        });
    }

    public void delete(WhereBuilder whereBuilder)
    {
        executor.execute(() -> {
            getLiteOrm().delete(whereBuilder);
        });
    }

    /**
     * Runs any task on the same pool as the database writes.
     */
    public void execute(Runnable runnable)
    {
        executor.execute(runnable);
    }

    /**
     * The observer is called on a pool thread, not the main thread. A null supplier skips the
     * task. A null observer still computes the value but drops it.
     */
    public <T> void queryAsync(ValueSupplier<T> valueSupplier, Observer<T> observer)
    {
        executor.execute(() -> {
            if (valueSupplier == null)
            {
                return;
            }
            T value = valueSupplier.get();
            if (observer != null)
            {
                observer.onChanged(value);
            }
        });
    }

    public interface ValueSupplier<T>
    {
        T get();
    }

    /**
     * Returns "" for a null or empty id and for an id that FitCourseManager does not know.
     */
    public static String getCourseName(String courseId)
    {
        String name;
        if (TextUtils.isEmpty(courseId))
        {
            name = "";
        }
        else
        {
            FitCourse course = FitCourseManager.getInstance().getCourse(courseId);
            name = course != null ? course.getName() : "";
        }
        return name;
    }

    /**
     * resId is a resource name that IDHelper turns into an id. Any failure during lookup prints
     * the stack trace and returns defValue unchanged.
     */
    public static String getStringResource(String resId, final @Nullable String defValue)
    {
        String res = defValue;
        try
        {
            res = bbase.app().getString(IDHelper.getString(bbase.app(), resId));
        }
        catch (Exception e)
        {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return res;
    }

    public static String getStringResource(String resId)
    {
        return getStringResource(resId, "");
    }

    /**
     * Example: index "3" gives "action_video_3".
     */
    public static String getActionVideoKey(String index)
    {
        return ACTION_VIDEO_PREFIX + index;
    }

    /**
     * Returns null if the name cannot be resolved or the drawable cannot be loaded.
     */
    public static Drawable getDrawable(String resId)
    {
        Drawable res = null;
        try
        {
            res = ContextCompat.getDrawable(bbase.app(), IDHelper.getDrawable(bbase.app(), resId));

        }
        catch (Exception e)
        {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return res;
    }

    public boolean isUpgrading()
    {
        synchronized (lock)
        {
            return upgrading;
        }
    }

    /**
     * True only after initDatabase finished and while no migration is running.
     */
    public boolean isReady()
    {
        return initialized && !isUpgrading();
    }


    /**
     * Sends one "db_upgrade" event with the state name and both version numbers.
     */
    private static void reportUpgrade(UpgradeState upgradeState, int from, int to)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("state", upgradeState.name());
        params.put("old_version", from);
        params.put("new_version", to);
        Analytics.track("db_upgrade", params);
    }

    /**
     * Lower-case constant names are sent as-is as the "state" value.
     */
    public enum UpgradeState
    {
        begin, end, succeed
    }
}
