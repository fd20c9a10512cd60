// Stands in for LiteOrm's WhereBuilder (com.litesuits.orm, not served by Maven): a WHERE clause with ? arguments
// for one entity class.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {
    private final Class tableClass;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    public WhereBuilder(Class tableClass) {
        this.tableClass = tableClass;
    }

    public WhereBuilder(Class tableClass, String where, Object[] whereArgs) {
        this(tableClass);
        where(where, whereArgs);
    }

    public static WhereBuilder create(Class tableClass) {
        return new WhereBuilder(tableClass);
    }

    public static WhereBuilder create(Class tableClass, String where, Object[] whereArgs) {
        return new WhereBuilder(tableClass, where, whereArgs);
    }

    public Class getTableClass() {
        return tableClass;
    }

    /**
     * Appends the clause and its arguments with no separator, so chained calls need and() or or()
     * between them. In LiteOrm this method replaces the clause and its arguments instead.
     */
    public WhereBuilder where(String clause, Object... whereArgs) {
        if (clause != null) {
            where.append(clause);
            if (whereArgs != null) {
                args.addAll(Arrays.asList(whereArgs));
            }
        }
        return this;
    }

    public WhereBuilder and() {
        where.append(" AND ");
        return this;
    }

    public WhereBuilder or() {
        where.append(" OR ");
        return this;
    }

    public WhereBuilder and(String clause, Object... whereArgs) {
        return and().where(clause, whereArgs);
    }

    public WhereBuilder or(String clause, Object... whereArgs) {
        return or().where(clause, whereArgs);
    }

    public WhereBuilder equals(String column, Object value) {
        return where(column + "=?", value);
    }

    public WhereBuilder noEquals(String column, Object value) {
        return where(column + "!=?", value);
    }

    public WhereBuilder andEquals(String column, Object value) {
        return and().equals(column, value);
    }

    public WhereBuilder orEquals(String column, Object value) {
        return or().equals(column, value);
    }

    public WhereBuilder in(String column, Object... values) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return where(sb.append(")").toString(), values);
    }

    public boolean isEmpty() {
        return where.length() == 0;
    }

    /** The clause without the WHERE keyword, or null when nothing was added. */
    public String createWhereString() {
        return isEmpty() ? null : where.toString();
    }

    /** SQLite's own form of each argument: booleans become 1/0. */
    public Object[] transToBindArgs() {
        Object[] out = new Object[args.size()];
        for (int i = 0; i < out.length; i++) {
            Object v = args.get(i);
            if (v instanceof Boolean) {
                v = ((Boolean) v) ? 1L : 0L;
            } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
                v = ((Number) v).longValue();
            } else if (v instanceof Float) {
                v = ((Float) v).doubleValue();
            } else if (v != null && !(v instanceof Long) && !(v instanceof Double) && !(v instanceof byte[])) {
                v = String.valueOf(v);
            }
            out[i] = v;
        }
        return out;
    }

    public String[] transToStringArgs() {
        Object[] bind = transToBindArgs();
        String[] out = new String[bind.length];
        for (int i = 0; i < bind.length; i++) {
            out[i] = bind[i] == null ? null : String.valueOf(bind[i]);
        }
        return out;
    }
}
