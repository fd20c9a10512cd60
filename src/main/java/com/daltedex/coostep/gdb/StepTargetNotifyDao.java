/*
 * Persists StepTargetNotify records in the STEP_TARGET_NOTIFY table via greenDAO, pairing a step
 * target with a date string and a long time value. greenDAO drives the methods: createTable at
 * schema setup, bindValues on insert and update, readKey and readEntity when loading rows, and
 * updateKeyAfterInsert once SQLite has assigned a row id. The Properties ordinals, column list,
 * one-based bind indices and zero-based cursor offsets all follow the same order: id, stepTarget,
 * notifyDate, notifyTime.
 */
package com.daltedex.coostep.gdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.daltedex.coostep.step.bean.StepTargetNotify;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "STEP_TARGET_NOTIFY". */
public class StepTargetNotifyDao extends AbstractDao<StepTargetNotify, Long> {

    public static final String TABLENAME = "STEP_TARGET_NOTIFY";

    /**
     * Properties of entity StepTargetNotify.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * These Property objects let query builders name columns; notifyDate is the only non-key
         * field of reference type and the only nullable non-key column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property stepTarget = new Property(1, int.class, "stepTarget", false, "STEP_TARGET");
        public final static Property notifyDate = new Property(2, String.class, "notifyDate", false, "NOTIFY_DATE");
        public final static Property notifyTime = new Property(3, long.class, "notifyTime", false, "NOTIFY_TIME");
    }


    public StepTargetNotifyDao(DaoConfig config) {
        super(config);
    }

    public StepTargetNotifyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOTIFY_DATE is UNIQUE but not NOT NULL, so at most one row can hold a given date string,
        // while SQLite still allows several rows whose date is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"STEP_TARGET_NOTIFY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY UNIQUE ," + // 0: id
                "\"STEP_TARGET\" INTEGER NOT NULL ," + // 1: stepTarget
                "\"NOTIFY_DATE\" TEXT UNIQUE ," + // 2: notifyDate
                "\"NOTIFY_TIME\" INTEGER NOT NULL );"); // 3: notifyTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STEP_TARGET_NOTIFY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StepTargetNotify entity) {
        // The statement is reused, so clearing stops a null id or null date from carrying over the
        // value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStepTarget());
 
        // A null date is left unbound, which stores NULL in the column.
        String notifyDate = entity.getNotifyDate();
        if (notifyDate != null) {
            stmt.bindString(3, notifyDate);
        }
        // notifyTime is a primitive long, so it is always bound and the NOT NULL column never
        // receives NULL from here.
        stmt.bindLong(4, entity.getNotifyTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StepTargetNotify entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStepTarget());
 
        String notifyDate = entity.getNotifyDate();
        if (notifyDate != null) {
            stmt.bindString(3, notifyDate);
        }
        stmt.bindLong(4, entity.getNotifyTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StepTargetNotify readEntity(Cursor cursor, int offset) {
        // Only id and notifyDate are checked with isNull because they are the nullable columns;
        // with offset 5, the date is read from cursor column 7.
        StepTargetNotify entity = new StepTargetNotify( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // stepTarget
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // notifyDate
            cursor.getLong(offset + 3) // notifyTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StepTargetNotify entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStepTarget(cursor.getInt(offset + 1));
        entity.setNotifyDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNotifyTime(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(StepTargetNotify entity, long rowId) {
        // Stores the SQLite row id on the entity so it can be updated afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StepTargetNotify entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(StepTargetNotify entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
