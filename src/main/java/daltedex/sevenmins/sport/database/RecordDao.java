/*
 * Reads finished seven-minute workout records through the LiteOrm handed in. queryAll returns
 * every SMRecord row with no filter by user.
 */
package daltedex.sevenmins.sport.database;

import com.litesuits.orm.LiteOrm;

import daltedex.sevenmins.sport.model.SMRecord;

import java.util.ArrayList;

/**
 * Finished seven-minute workouts (SMRecord).
 */
public class RecordDao {

    private final LiteOrm orm;

    public RecordDao(LiteOrm orm) {
        this.orm = orm;
    }

    public ArrayList<SMRecord> queryAll() {
        return orm.query(SMRecord.class);
    }
}
