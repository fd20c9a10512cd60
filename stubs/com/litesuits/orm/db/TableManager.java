// Stands in for LiteOrm's TableManager (com.litesuits.orm, not served by Maven): maps entity classes to tables
// (reflection over @Table/@Column/@PrimaryKey/@Ignore/@NotNull/@Default), creates missing tables and columns,
// and converts between entities and rows.
package com.litesuits.orm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Describes each entity class once and caches the description in a static map shared by all
 * instances, while each instance keeps its own set of table names already checked. getTable feeds
 * checkTable, toValues, setKey and fromCursor. Rows of a class can only be written once its table
 * exists, which checkTable arranges by creating the table or adding missing columns, never
 * dropping or changing any.
 */
public final class TableManager {
    private static final Map<Class<?>, EntityTable> TABLES = new ConcurrentHashMap<>();
    private final Set<String> checkedTables = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static final class Property {
        public final Field field;
        public final String column;

        Property(Field field, String column) {
            this.field = field;
            this.column = column;
            field.setAccessible(true);
        }
    }

    public static final class EntityTable {
        public final Class<?> claxx;
        public final String name;
        public Property key;
        public AssignType assign;
        public final List<Property> columns = new ArrayList<>();

        EntityTable(Class<?> claxx, String name) {
            this.claxx = claxx;
            this.name = name;
        }

        public boolean isAutoKey() {
            return assign == AssignType.AUTO_INCREMENT;
        }
    }

    public static String getTableName(Class<?> claxx) {
        Table table = claxx.getAnnotation(Table.class);
        return table != null ? table.value() : claxx.getName().replace('.', '_');
    }

    public static EntityTable getTable(Class<?> claxx) {
        EntityTable table = TABLES.get(claxx);
        if (table == null) {
            table = new EntityTable(claxx, getTableName(claxx));
            for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || f.isSynthetic() || f.getAnnotation(Ignore.class) != null) {
                        continue;
                    }
                    Column column = f.getAnnotation(Column.class);
                    Property p = new Property(f, column != null ? column.value() : f.getName());
                    PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                    if (pk != null && table.key == null) {
                        table.key = p;
                        table.assign = pk.value();
                    } else {
                        table.columns.add(p);
                    }
                }
            }
            // Without @PrimaryKey, a field whose column is _id or id becomes the key: a String one
            // is set by the entity and any other type is auto-incremented, so a long id field
            // gives INTEGER PRIMARY KEY AUTOINCREMENT.
            if (table.key == null) {
                for (Property p : table.columns) {
                    if ("_id".equals(p.column) || "id".equals(p.column)) {
                        table.key = p;
                        Class<?> t = p.field.getType();
                        table.assign = t == String.class ? AssignType.BY_MYSELF : AssignType.AUTO_INCREMENT;
                        break;
                    }
                }
                if (table.key == null) {
                    throw new IllegalStateException("no primary key in " + claxx.getName());
                }
                table.columns.remove(table.key);
            }
            TABLES.put(claxx, table);
        }
        return table;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return "BLOB";
    }

    private static String columnDef(Property p) {
        StringBuilder sb = new StringBuilder(p.column).append(' ').append(sqlType(p.field.getType()));
        if (p.field.getAnnotation(NotNull.class) != null) {
            sb.append(" NOT NULL");
        }
        Default def = p.field.getAnnotation(Default.class);
        if (def != null) {
            sb.append(" DEFAULT ").append(android.database.DatabaseUtils.sqlEscapeString(def.value()));
        }
        return sb.toString();
    }

    /**
     * Creates the table, or adds the columns it lacks, once per open database. The check runs in a
     * transaction: the database connection, not a lock of this class, keeps two threads apart, so a
     * thread that holds the connection in its own transaction can still check a table.
     */
    public EntityTable checkTable(SQLiteDatabase db, Class<?> claxx) {
        EntityTable table = getTable(claxx);
        // A name stays here until clearChecked, so a table changed while this instance is in use
        // is not checked again.
        if (checkedTables.contains(table.name)) {
            return table;
        }
        db.beginTransaction();
        try {
            createOrAlter(db, table);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        checkedTables.add(table.name);
        return table;
    }

    private static void createOrAlter(SQLiteDatabase db, EntityTable table) {
        Set<String> existing = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table.name + ")", null)) {
            while (c.moveToNext()) {
                existing.add(c.getString(c.getColumnIndex("name")));
            }
        }
        if (existing.isEmpty()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name).append(" (")
                    .append(table.key.column).append(' ')
                    .append(table.isAutoKey() ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(table.key.field.getType()) + " PRIMARY KEY");
            for (Property p : table.columns) {
                sql.append(", ").append(columnDef(p));
            }
            db.execSQL(sql.append(")").toString());
        } else {
            for (Property p : table.columns) {
                if (!existing.contains(p.column)) {
                    // SQLite refuses ADD COLUMN with NOT NULL unless a non-null default is given,
                    // so added columns drop NOT NULL and existing rows get the DEFAULT value or
                    // null.
                    String def = columnDef(p).replace(" NOT NULL", "");
                    db.execSQL("ALTER TABLE " + table.name + " ADD COLUMN " + def);
                }
            }
        }
    }

    /** Forgets which tables were checked (after the file was deleted or its schema changed). */
    public synchronized void clearChecked() {
        checkedTables.clear();
    }

    public static Object getValue(Property p, Object entity) {
        try {
            return p.field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void putValue(ContentValues cv, String column, Object v) {
        if (v == null) {
            cv.putNull(column);
        } else if (v instanceof String) {
            cv.put(column, (String) v);
        } else if (v instanceof Boolean) {
            cv.put(column, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Integer || v instanceof Short || v instanceof Byte || v instanceof Long) {
            cv.put(column, ((Number) v).longValue());
        } else if (v instanceof Float || v instanceof Double) {
            cv.put(column, ((Number) v).doubleValue());
        } else if (v instanceof Character) {
            cv.put(column, String.valueOf(v));
        } else if (v instanceof byte[]) {
            cv.put(column, (byte[]) v);
        } else {
            cv.put(column, serialize(v));
        }
    }

    public static ContentValues toValues(EntityTable table, Object entity, boolean withKey) {
        ContentValues cv = new ContentValues();
        if (withKey) {
            putValue(cv, table.key.column, getValue(table.key, entity));
        }
        for (Property p : table.columns) {
            putValue(cv, p.column, getValue(p, entity));
        }
        return cv;
    }

    /** An auto-increment key that is still unset (null or 0). */
    public static boolean isKeyUnset(EntityTable table, Object entity) {
        Object k = getValue(table.key, entity);
        return k == null || (k instanceof Number && ((Number) k).longValue() == 0);
    }

    public static void setKey(EntityTable table, Object entity, long rowId) {
        try {
            Class<?> t = table.key.field.getType();
            if (t == int.class || t == Integer.class) {
                table.key.field.set(entity, (int) rowId);
            } else if (t == long.class || t == Long.class) {
                table.key.field.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T fromCursor(EntityTable table, Cursor c) {
        try {
            Constructor<?> ctor = table.claxx.getDeclaredConstructor();
            ctor.setAccessible(true);
            @SuppressWarnings("unchecked") T entity = (T) ctor.newInstance();
            readColumn(table.key, c, entity);
            for (Property p : table.columns) {
                readColumn(p, c, entity);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void readColumn(Property p, Cursor c, Object entity) throws IllegalAccessException {
        int i = c.getColumnIndex(p.column);
        if (i < 0 || c.isNull(i)) {
            return;
        }
        Class<?> t = p.field.getType();
        Field f = p.field;
        if (t == String.class) {
            f.set(entity, c.getString(i));
        } else if (t == int.class || t == Integer.class) {
            f.set(entity, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(entity, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(entity, (byte) c.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(entity, c.getLong(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(entity, c.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(entity, c.getDouble(i));
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            if (s != null && !s.isEmpty()) {
                f.set(entity, s.charAt(0));
            }
        } else if (t == byte[].class) {
            f.set(entity, c.getBlob(i));
        } else {
            f.set(entity, deserialize(c.getBlob(i)));
        }
    }

    private static byte[] serialize(Object v) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(v);
            oos.close();
            return bos.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object deserialize(byte[] data) {
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return ois.readObject();
        } catch (java.io.IOException | ClassNotFoundException e) {
            // An unreadable blob leaves the field null instead of raising an error.
            return null;
        }
    }
}
