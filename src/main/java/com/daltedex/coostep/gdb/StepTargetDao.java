/*
 * Maps StepGoal objects to rows of the STEP_TARGET table through greenDAO, which calls these
 * overrides to create and drop the table, bind an entity's fields into insert or update
 * statements, and rebuild entities from query cursors. Column order is shared by the Properties
 * ordinals, the CREATE TABLE column list, the one-based bind positions and the zero-based cursor
 * offsets, so all four must change together. The id is the row key: it may be null before insert
 * and is filled from the new row id afterwards.
 */
package com.daltedex.coostep.gdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.daltedex.coostep.step.bean.StepGoal;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "STEP_TARGET". */
public class StepTargetDao extends AbstractDao<StepGoal, Long> {

    public static final String TABLENAME = "STEP_TARGET";

    /**
     * Properties of entity StepGoal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, matching offset + n in readEntity and bind
         * index n + 1 in bindValues; true marks _id as the primary key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property level = new Property(1, int.class, "level", false, "LEVEL");
        public final static Property stepTarget = new Property(2, int.class, "stepTarget", false, "STEP_TARGET");
        public final static Property byCustom = new Property(3, int.class, "byCustom", false, "BY_CUSTOM");
    }


    public StepTargetDao(DaoConfig config) {
        super(config);
    }

    public StepTargetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY, SQLite assigns the row id when none is bound;
        // STEP_TARGET is UNIQUE, so inserting a second goal with the same target value violates
        // the constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"STEP_TARGET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY UNIQUE ," + // 0: id
                "\"LEVEL\" INTEGER NOT NULL ," + // 1: level
                "\"STEP_TARGET\" INTEGER NOT NULL UNIQUE ," + // 2: stepTarget
                "\"BY_CUSTOM\" INTEGER NOT NULL );"); // 3: byCustom
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STEP_TARGET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StepGoal entity) {
        // Statements are reused across rows and SQLite keeps old bindings until they are cleared,
        // so without this a goal with a null id would be written with the previous entity's id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, letting SQLite pick the key that
        // updateKeyAfterInsert then stores on the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLevel());
        stmt.bindLong(3, entity.getStepTarget());
        stmt.bindLong(4, entity.getByCustom());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StepGoal entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLevel());
        stmt.bindLong(3, entity.getStepTarget());
        stmt.bindLong(4, entity.getByCustom());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StepGoal readEntity(Cursor cursor, int offset) {
        // Constructor arguments must follow column offsets 0 to 3; with offset 0, cursor column 2
        // becomes stepTarget.
        StepGoal entity = new StepGoal( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // level
            cursor.getInt(offset + 2), // stepTarget
            cursor.getInt(offset + 3) // byCustom
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StepGoal entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLevel(cursor.getInt(offset + 1));
        entity.setStepTarget(cursor.getInt(offset + 2));
        entity.setByCustom(cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(StepGoal entity, long rowId) {
        // Writes the generated key back so later updates and deletes of the same object find its
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StepGoal entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(StepGoal entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
