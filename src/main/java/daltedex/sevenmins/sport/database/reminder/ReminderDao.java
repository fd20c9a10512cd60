/*
 * Reads reminders through the LiteOrm handed in, either every row or one by its _id.
 */
package daltedex.sevenmins.sport.database.reminder;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;

/**
 * Reminders in the reminder table.
 */
public class ReminderDao {

    private final LiteOrm orm;

    public ReminderDao(LiteOrm orm) {
        this.orm = orm;
    }

    public ArrayList<SMReminder> queryAll() {
        return orm.query(SMReminder.class);
    }

    /**
     * The reminder with this _id, or null.
     */
    public SMReminder query(int id) {
        ArrayList<SMReminder> list = orm.query(new QueryBuilder<>(SMReminder.class).whereEquals("_id", id));
        // The first matching row is returned, and an id with no row gives null.
        return list.isEmpty() ? null : list.get(0);
    }
}
