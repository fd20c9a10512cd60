// Stands in for LiteOrm (com.litesuits.orm, not served by Maven): a working single-table ORM over
// android.database.sqlite. Entities map through TableManager; tables and new columns are created on first use.
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.TableManager.EntityTable;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLiteHelper;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class LiteOrm {
    private static final String TAG = "LiteOrm";
    private final DataBaseConfig config;
    private SQLiteHelper helper;
    private final TableManager tableManager = new TableManager();

    protected LiteOrm(DataBaseConfig config) {
        this.config = config;
        this.helper = new SQLiteHelper(config);
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    public void setDebugged(boolean debugged) {
        config.debugged = debugged;
    }

    public DataBaseConfig getDataBaseConfig() {
        return config;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * Returns the same writable connection, while LiteOrm asks its SQLiteOpenHelper for a readable
     * one, which Android may open read-only when the database cannot be opened for writing.
     */
    public SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    private EntityTable table(SQLiteDatabase db, Class<?> claxx) {
        return tableManager.checkTable(db, claxx);
    }

    private void log(String sql) {
        if (config.debugged) {
            Log.d(TAG, sql);
        }
    }

    // ---- insert / save ----

    /** Inserts or replaces the row; an unset auto-increment key is filled with the new row id. */
    public long save(Object entity) {
        return insert(entity, ConflictAlgorithm.Replace);
    }

    public <T> int save(Collection<T> collection) {
        return insert(collection, ConflictAlgorithm.Replace);
    }

    public long insert(Object entity) {
        return insert(entity, ConflictAlgorithm.None);
    }

    public long insert(Object entity, ConflictAlgorithm algorithm) {
        if (entity == null) {
            return -1;
        }
        SQLiteDatabase db = getWritableDatabase();
        EntityTable t = table(db, entity.getClass());
        boolean autoKey = t.isAutoKey() && TableManager.isKeyUnset(t, entity);
        ContentValues cv = TableManager.toValues(t, entity, !autoKey);
        log("insert " + t.name + " " + cv);
        long rowId = db.insertWithOnConflict(t.name, null, cv, conflict(algorithm));
        if (autoKey && rowId != -1) {
            TableManager.setKey(t, entity, rowId);
        }
        return rowId;
    }

    public <T> int insert(Collection<T> collection) {
        return insert(collection, ConflictAlgorithm.None);
    }

    public <T> int insert(Collection<T> collection, ConflictAlgorithm algorithm) {
        if (collection == null || collection.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (T entity : collection) {
                if (insert(entity, algorithm) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    // ---- update ----

    public int update(Object entity) {
        return update(entity, null, ConflictAlgorithm.None);
    }

    public int update(Object entity, ConflictAlgorithm algorithm) {
        return update(entity, null, algorithm);
    }

    /** Updates the row with the entity's key; with cv only the named columns are written. */
    public int update(Object entity, ColumnsValue cv, ConflictAlgorithm algorithm) {
        if (entity == null) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        EntityTable t = table(db, entity.getClass());
        ContentValues values;
        if (cv == null) {
            values = TableManager.toValues(t, entity, false);
        } else {
            values = new ContentValues();
            for (int i = 0; i < cv.columns.length; i++) {
                Object v = cv.hasValues() ? cv.getValue(i) : valueOfColumn(t, entity, cv.columns[i]);
                TableManager.putValue(values, cv.columns[i], v);
            }
        }
        Object key = TableManager.getValue(t.key, entity);
        log("update " + t.name + " " + values + " key " + key);
        return db.updateWithOnConflict(t.name, values, t.key.column + "=?",
                new String[]{keyString(key)}, conflict(algorithm));
    }

    public <T> int update(Collection<T> collection) {
        return update(collection, null, ConflictAlgorithm.None);
    }

    public <T> int update(Collection<T> collection, ConflictAlgorithm algorithm) {
        return update(collection, null, algorithm);
    }

    public <T> int update(Collection<T> collection, ColumnsValue cv, ConflictAlgorithm algorithm) {
        if (collection == null || collection.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (T entity : collection) {
                count += update(entity, cv, algorithm);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** Writes the values of cv into every row the where clause matches. */
    public int update(WhereBuilder where, ColumnsValue cv, ConflictAlgorithm algorithm) {
        SQLiteDatabase db = getWritableDatabase();
        EntityTable t = table(db, where.getTableClass());
        ContentValues values = new ContentValues();
        for (int i = 0; i < cv.columns.length; i++) {
            TableManager.putValue(values, cv.columns[i], cv.getValue(i));
        }
        return db.updateWithOnConflict(t.name, values, where.createWhereString(), where.transToStringArgs(),
                conflict(algorithm));
    }

    // ---- delete ----

    public int delete(Object entity) {
        if (entity == null) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        EntityTable t = table(db, entity.getClass());
        Object key = TableManager.getValue(t.key, entity);
        log("delete " + t.name + " key " + key);
        return db.delete(t.name, t.key.column + "=?", new String[]{keyString(key)});
    }

    public <T> int delete(Class<T> claxx) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(table(db, claxx).name, null, null);
    }

    public <T> int deleteAll(Class<T> claxx) {
        return delete(claxx);
    }

    /** Deletes length rows from position start, in ascending order of the given column. */
    public <T> int delete(Class<T> claxx, long start, long length, String orderAscColumn) {
        SQLiteDatabase db = getWritableDatabase();
        EntityTable t = table(db, claxx);
        String in = t.key.column + " IN (SELECT " + t.key.column + " FROM " + t.name
                + (orderAscColumn != null ? " ORDER BY " + orderAscColumn + " ASC" : "")
                + " LIMIT " + start + "," + length + ")";
        return db.delete(t.name, in, null);
    }

    public <T> int delete(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (T entity : collection) {
                count += delete(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    public <T> int delete(Class<T> claxx, WhereBuilder where) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(table(db, claxx).name, where.createWhereString(), where.transToStringArgs());
    }

    public int delete(WhereBuilder where) {
        return delete(where.getTableClass(), where);
    }

    // ---- query ----

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<>(claxx));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> qb) {
        SQLiteDatabase db = getWritableDatabase();
        EntityTable t = table(db, qb.getQueryClass());
        WhereBuilder where = qb.getWhereBuilder();
        ArrayList<T> list = new ArrayList<>();
        log("query " + t.name + " where " + where.createWhereString());
        try (Cursor c = db.query(t.name, null, where.createWhereString(), where.transToStringArgs(),
                qb.getGroupBy(), qb.getHaving(), qb.getOrderBy(), qb.getLimit())) {
            while (c.moveToNext()) {
                list.add(TableManager.<T>fromCursor(t, c));
            }
        }
        return list;
    }

    public <T> T queryById(Object id, Class<T> claxx) {
        EntityTable t = TableManager.getTable(claxx);
        ArrayList<T> list = query(new QueryBuilder<>(claxx).whereEquals(t.key.column, id));
        return list.isEmpty() ? null : list.get(0);
    }

    public long queryCount(Class<?> claxx) {
        return queryCount(new QueryBuilder<>(claxx));
    }

    public long queryCount(QueryBuilder<?> qb) {
        SQLiteDatabase db = getWritableDatabase();
        EntityTable t = table(db, qb.getQueryClass());
        WhereBuilder where = qb.getWhereBuilder();
        String sql = "SELECT COUNT(*) FROM " + t.name + (where.isEmpty() ? "" : " WHERE " + where.createWhereString());
        try (Cursor c = db.rawQuery(sql, where.transToStringArgs())) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    // ---- database ----

    public synchronized void close() {
        helper.close();
        tableManager.clearChecked();
    }

    /** Closes and deletes the database file; the next use creates it again. */
    public synchronized boolean deleteDatabase() {
        File file = config.context.getDatabasePath(config.dbName);
        helper.close();
        tableManager.clearChecked();
        boolean deleted = SQLiteDatabase.deleteDatabase(file);
        helper = new SQLiteHelper(config);
        return deleted;
    }

    private static String keyString(Object key) {
        if (key instanceof Boolean) {
            return ((Boolean) key) ? "1" : "0";
        }
        return String.valueOf(key);
    }

    private static Object valueOfColumn(EntityTable t, Object entity, String column) {
        if (t.key.column.equals(column)) {
            return TableManager.getValue(t.key, entity);
        }
        for (TableManager.Property p : t.columns) {
            if (p.column.equals(column)) {
                return TableManager.getValue(p, entity);
            }
        }
        throw new IllegalArgumentException("no column " + column + " in " + t.name);
    }

    private static int conflict(ConflictAlgorithm algorithm) {
        return algorithm == null ? SQLiteDatabase.CONFLICT_NONE : algorithm.getSqliteValue();
    }
}
