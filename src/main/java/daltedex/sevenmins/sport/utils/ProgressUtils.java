package daltedex.sevenmins.sport.utils;

import com.litesuits.orm.db.assit.QueryBuilder;

import daltedex.sevenmins.sport.bean.CourseProgress;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.UserIdProvider;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;

import java.util.List;

/**
 * Reads a multi-day course's progress from its latest challenge record.
 */
public class ProgressUtils {

    /**
     * stagePos counts the completed days, so the last completed day is stagePos - 1; it was done
     * today when the record's last end time is today.
     */
    public static CourseProgress getCourseProgress(String courseId) {
        List<ChallengeRecord> list = SMDataHelper.getInstance().getLiteOrm().query(new QueryBuilder<>(ChallengeRecord.class)
                .where(ChallengeRecord.COLUMN_USER_ID + "=? AND " + ChallengeRecord.COLUMN_COURSE_ID + "=?",
                        UserIdProvider.currentUserId(), courseId)
                .appendOrderDescBy(ChallengeRecord.COLUMN_START_TIME)
                .limit(0, 1));
        ChallengeRecord record = list == null || list.isEmpty() ? null : list.get(0);
        if (record == null || record.getStagePos() <= 0) {
            return new CourseProgress(-1, false);
        }
        return new CourseProgress(record.getStagePos() - 1,
                DateUtils.isSameDay(record.getLastEndTime(), System.currentTimeMillis()));
    }
}
