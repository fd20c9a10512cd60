// Stands in for LiteOrm's AssignType (com.litesuits.orm, not served by Maven): who sets the primary key.
package com.litesuits.orm.db.enums;

public enum AssignType {
    /** the entity carries its own key */
    BY_MYSELF,
    /** SQLite assigns the next integer key */
    AUTO_INCREMENT
}
