package daltedex.sevenmins.sport.utils;

import daltedex.sevenmins.sport.bean.CourseProgress;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;
import daltedex.sevenmins.sport.refactoring.domain.repository.ChallengeRepository;

/**
 * Reads a multi-day course's progress from its latest challenge record.
 */
public class ProgressUtils {

    /**
     * stagePos counts the completed days, so the last completed day is stagePos - 1; it was done
     * today when the record's last end time is today.
     */
    public static CourseProgress getCourseProgress(String courseId) {
        ChallengeRecord record = ChallengeRepository.getInstance().getLatestRecord(courseId);
        if (record == null || record.getStagePos() <= 0) {
            return new CourseProgress(-1, false);
        }
        return new CourseProgress(record.getStagePos() - 1,
                DateUtils.isSameDay(record.getLastEndTime(), System.currentTimeMillis()));
    }
}
