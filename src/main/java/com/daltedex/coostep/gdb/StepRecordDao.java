/*
 * Maps StepRecord objects to the STEP_RECORD table for greenDAO. Properties fixes each field's
 * column and ordinal, and createTable and dropTable hold the DDL. bindValues writes an entity into
 * an insert or update statement, and the readEntity methods build or refill an entity from a
 * cursor row starting at a given offset. All of these share one column order, so a column that is
 * added or moved must be changed in each. After an insert, the generated row id is written back
 * into the entity.
 */
package com.daltedex.coostep.gdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.daltedex.coostep.step.bean.StepRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "STEP_RECORD": one row per day (RECORD_DATE is unique). */
public class StepRecordDao extends AbstractDao<StepRecord, Long> {

    public static final String TABLENAME = "STEP_RECORD";

    public static class Properties {
        /**
         * Ordinal 0 is the key column _id; each ordinal equals the cursor offset that readEntity
         * adds and, plus one, the bind index used in bindValues.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property totalStep = new Property(1, int.class, "totalStep", false, "TOTAL_STEP");
        public final static Property targetStep = new Property(2, int.class, "targetStep", false, "TARGET_STEP");
        public final static Property calories = new Property(3, float.class, "calories", false, "CALORIES");
        public final static Property distance = new Property(4, float.class, "distance", false, "DISTANCE");
        public final static Property mActiveTime = new Property(5, String.class, "mActiveTime", false, "ACTIVE_TIME");
        public final static Property recordDate = new Property(6, String.class, "recordDate", false, "RECORD_DATE");
    }

    public StepRecordDao(DaoConfig config) {
        super(config);
    }

    public StepRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps deleted ids from being reused, and RECORD_DATE is UNIQUE, so a plain
        // insert of a second row with the same date fails.
        db.execSQL("CREATE TABLE " + constraint + "\"STEP_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TOTAL_STEP\" INTEGER NOT NULL ," +
                "\"TARGET_STEP\" INTEGER NOT NULL ," +
                "\"CALORIES\" REAL NOT NULL ," +
                "\"DISTANCE\" REAL NOT NULL ," +
                "\"ACTIVE_TIME\" TEXT," +
                "\"RECORD_DATE\" TEXT UNIQUE );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STEP_RECORD\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StepRecord entity) {
        // Statements are reused, so clearing first leaves a null id, active time or date unbound
        // (SQL NULL) instead of holding the previous entity's value; with no id bound, SQLite
        // picks the key.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are always bound because their columns are NOT NULL.
        stmt.bindLong(2, entity.getTotalStep());
        stmt.bindLong(3, entity.getTargetStep());
        stmt.bindDouble(4, entity.getCalories());
        stmt.bindDouble(5, entity.getDistance());
        String activeTime = entity.getmActiveTime();
        if (activeTime != null) {
            stmt.bindString(6, activeTime);
        }
        String recordDate = entity.getRecordDate();
        if (recordDate != null) {
            stmt.bindString(7, recordDate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StepRecord entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTotalStep());
        stmt.bindLong(3, entity.getTargetStep());
        stmt.bindDouble(4, entity.getCalories());
        stmt.bindDouble(5, entity.getDistance());
        String activeTime = entity.getmActiveTime();
        if (activeTime != null) {
            stmt.bindString(6, activeTime);
        }
        String recordDate = entity.getRecordDate();
        if (recordDate != null) {
            stmt.bindString(7, recordDate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is tested with isNull first, so a missing key reads as null instead of the 0 that
        // getLong would return.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public StepRecord readEntity(Cursor cursor, int offset) {
        // The offset lets the row start partway into the cursor; columns are read in the
        // constructor's argument order, and the nullable ones are tested with isNull.
        return new StepRecord(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getInt(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getFloat(offset + 3),
                cursor.getFloat(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    public void readEntity(Cursor cursor, StepRecord entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setTotalStep(cursor.getInt(offset + 1));
        entity.setTargetStep(cursor.getInt(offset + 2));
        entity.setCalories(cursor.getFloat(offset + 3));
        entity.setDistance(cursor.getFloat(offset + 4));
        entity.setmActiveTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRecordDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(StepRecord entity, long rowId) {
        // Copies SQLite's row id into the entity so later updates and deletes find the row; for an
        // INTEGER PRIMARY KEY column, the row id is the _id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StepRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(StepRecord entity) {
        // Unlike getKey, this throws on a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows greenDAO to run update statements for this table.
        return true;
    }
}
