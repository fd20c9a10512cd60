/*
 * Declares the step database schema for greenDAO. The static create and drop helpers run the table
 * statement of each of the three DAOs in the same order. The constructors wrap a raw SQLite handle
 * and register the three DAO classes, so their configurations land in daoConfigMap. newSession
 * hands that map to a DaoSession, and OpenHelper builds every table the first time a database file
 * is opened.
 */
package com.daltedex.coostep.gdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** Schema version 1 of the step database: goals, goal notices and daily records. */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to both the master and the open helper; the helper compares it with the version
     * stored in the database file.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * With ifNotExists true, each CREATE gets IF NOT EXISTS, so calling this on an existing
     * database is harmless; with false it fails at the first table that already exists.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        StepTargetDao.createTable(db, ifNotExists);
        StepTargetNotifyDao.createTable(db, ifNotExists);
        StepRecordDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        StepTargetDao.dropTable(db, ifExists);
        StepTargetNotifyDao.dropTable(db, ifExists);
        StepRecordDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android handle in greenDAO's Database interface, so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap; without it, DaoSession's lookup for that class returns
        // null and its clone call throws.
        registerDaoClass(StepTargetDao.class);
        registerDaoClass(StepTargetNotifyDao.class);
        registerDaoClass(StepRecordDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session has no identity scope, so each query builds new entity objects
        // instead of reusing cached ones.
        return new DaoSession(db, IdentityScopeType.None, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates every table when the database file is new. */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false, because a new file has no tables yet.
            createAllTables(db, false);
        }
    }
}
