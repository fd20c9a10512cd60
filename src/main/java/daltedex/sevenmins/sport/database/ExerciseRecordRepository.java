package daltedex.sevenmins.sport.database;

import android.text.TextUtils;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import daltedex.sevenmins.sport.database.bmi.BmiDao;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;
import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecordDao;
import daltedex.sevenmins.sport.database.reminder.ReminderDao;
import daltedex.sevenmins.sport.database.reminder.SMReminder;

import java.util.ArrayList;

/**
 * Entry to the user's stored data in 7min.db: the daos of each table and the challenge and
 * reminder look-ups.
 */
public class ExerciseRecordRepository {

    private static final ExerciseRecordRepository INSTANCE = new ExerciseRecordRepository();

    public static ExerciseRecordRepository getInstance() {
        return INSTANCE;
    }

    private static LiteOrm orm() {
        return SMDataHelper.getInstance().getLiteOrm();
    }

    public static ExerciseRecordDao getExerciseRecordDao() {
        return new ExerciseRecordDao(orm());
    }

    public static ReminderDao getReminderDao() {
        return new ReminderDao(orm());
    }

    public static BmiDao getBmiDao() {
        return new BmiDao(orm());
    }

    public static RecordDao getRecordDao() {
        return new RecordDao(orm());
    }

    /**
     * The user's most recently started challenge, or null.
     */
    public ChallengeRecord getLatestChallengeRecord() {
        ArrayList<ChallengeRecord> list = orm().query(new QueryBuilder<>(ChallengeRecord.class)
                .whereEquals(ChallengeRecord.COLUMN_USER_ID, UserIdProvider.currentUserId())
                .appendOrderDescBy(ChallengeRecord.COLUMN_START_TIME)
                .limit(0, 1));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Stores the record under its id, stamping the update time.
     */
    public void updateChallengeRecord(ChallengeRecord record) {
        if (record == null) {
            return;
        }
        if (TextUtils.isEmpty(record.getUserId())) {
            record.fillUserId();
        }
        if (TextUtils.isEmpty(record.getId())) {
            record.buildId();
        }
        record.setUpdateTime(System.currentTimeMillis());
        orm().save(record);
    }

    /**
     * The reminder with this id (its _id as text), or null.
     */
    public SMReminder queryReminder(String reminderId) {
        try {
            return getReminderDao().query(Integer.parseInt(reminderId));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
