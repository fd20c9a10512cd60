package daltedex.sevenmins.sport.database.bmi;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Body records in the bmi table, by the time they were taken.
 */
public class BmiDao {

    private final LiteOrm orm;

    public BmiDao(LiteOrm orm) {
        this.orm = orm;
    }

    public long save(SMBMI bmi) {
        return orm.save(bmi);
    }

    /**
     * The newest record, or null.
     */
    public SMBMI getLatest() {
        ArrayList<SMBMI> list = orm.query(new QueryBuilder<>(SMBMI.class)
                .appendOrderDescBy("selectTime").appendOrderDescBy("_id").limit(0, 1));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Records taken up to the given time, oldest first, keeping at most perDay of each calendar day
     * (the latest ones of that day).
     */
    public ArrayList<SMBMI> getBmiList(long time, int perDay) {
        ArrayList<SMBMI> all = orm.query(new QueryBuilder<>(SMBMI.class)
                .where("selectTime <= ?", time)
                .appendOrderDescBy("selectTime").appendOrderDescBy("_id"));
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Map<String, Integer> counts = new HashMap<>();
        ArrayList<SMBMI> result = new ArrayList<>();
        for (SMBMI bmi : all) {
            String key = day.format(new Date(bmi.getSelectTime()));
            Integer n = counts.get(key);
            n = n == null ? 0 : n;
            if (n < perDay) {
                counts.put(key, n + 1);
                result.add(0, bmi);
            }
        }
        return result;
    }

    /**
     * How many days, from the earliest record up to the given time, have a record: the number of
     * chart points that getBmiList(time, 1) gives.
     */
    public long getEarliestTime(long time) {
        return getBmiList(time, 1).size();
    }
}
