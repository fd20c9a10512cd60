// Stands in for LiteOrm's ColumnsValue (com.litesuits.orm, not served by Maven): the columns an update writes,
// with their own values or (values null) the entity's.
package com.litesuits.orm.db.model;

public class ColumnsValue {
    public String[] columns;
    private Object[] values;

    public ColumnsValue(String[] columns) {
        this.columns = columns;
    }

    public ColumnsValue(String[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }

    public boolean hasValues() {
        return values != null;
    }

    public Object getValue(int index) {
        return values == null ? null : values[index];
    }
}
