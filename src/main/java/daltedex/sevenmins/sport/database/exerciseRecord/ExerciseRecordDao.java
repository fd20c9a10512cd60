package daltedex.sevenmins.sport.database.exerciseRecord;

import android.text.TextUtils;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import daltedex.sevenmins.sport.database.UserIdProvider;

import java.util.List;

/**
 * Workout sessions of the current user in the exercise_record table.
 */
public class ExerciseRecordDao {

    /** every session */
    public static final int FILTER_ALL = 0;
    /** sessions played to the end */
    public static final int FILTER_COMPLETED = 1;
    /** sessions that count as a workout: completed, or at least one action done */
    public static final int FILTER_VALID = 2;

    private final LiteOrm orm;

    public ExerciseRecordDao(LiteOrm orm) {
        this.orm = orm;
    }

    private QueryBuilder<ExerciseRecord> ofUser() {
        return new QueryBuilder<>(ExerciseRecord.class)
                .where(ExerciseRecord.COLUMN_USER_ID + "=?", UserIdProvider.currentUserId());
    }

    /**
     * Sessions of the course (and sub course; empty means none) whose completed flag is as given.
     */
    public long countCompleted(String courseId, String subCourseId, boolean completed) {
        QueryBuilder<ExerciseRecord> qb = ofUser()
                .whereAppend(" AND " + ExerciseRecord.COLUMN_COURSE_ID + "=?", courseId)
                .whereAppend(" AND " + ExerciseRecord.COLUMN_COMPLETE + "=?", completed);
        if (TextUtils.isEmpty(subCourseId)) {
            qb.whereAppend(" AND (" + ExerciseRecord.COLUMN_SUBCOURSE_ID + " IS NULL OR "
                    + ExerciseRecord.COLUMN_SUBCOURSE_ID + "='')");
        } else {
            qb.whereAppend(" AND " + ExerciseRecord.COLUMN_SUBCOURSE_ID + "=?", subCourseId);
        }
        return orm.queryCount(qb);
    }

    /**
     * Sessions passing the FILTER_* filter, newest end time first.
     */
    public List<ExerciseRecord> queryRecords(int filter) {
        QueryBuilder<ExerciseRecord> qb = ofUser();
        if (filter == FILTER_COMPLETED) {
            qb.whereAppend(" AND " + ExerciseRecord.COLUMN_COMPLETE + "=?", true);
        } else if (filter == FILTER_VALID) {
            qb.whereAppend(" AND (" + ExerciseRecord.COLUMN_COMPLETE + "=? OR " + ExerciseRecord.COLUMN_ACTION_POS + ">=?)",
                    true, 1);
        }
        qb.appendOrderDescBy(ExerciseRecord.COLUMN_END_TIME);
        return orm.query(qb);
    }

    /**
     * All sessions of the user, or only the completed ones.
     */
    public long countAll(boolean completedOnly) {
        QueryBuilder<ExerciseRecord> qb = ofUser();
        if (completedOnly) {
            qb.whereAppend(" AND " + ExerciseRecord.COLUMN_COMPLETE + "=?", true);
        }
        return orm.queryCount(qb);
    }

    public long save(ExerciseRecord record) {
        return orm.save(record);
    }

}
