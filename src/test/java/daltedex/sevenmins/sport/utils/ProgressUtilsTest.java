/*
 * Stores challenge records through ExerciseRecordRepository and checks
 * ProgressUtils.getCourseProgress. A course with no record gives position -1, and with two runs of
 * the same course the newer one decides. The @Before/@After method clears SMDataHelper's static
 * instance by reflection, so each test opens its database afresh instead of reusing a helper built
 * for an earlier test's application.
 */
package daltedex.sevenmins.sport.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import daltedex.sevenmins.sport.bean.CourseProgress;
import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ProgressUtilsTest {

    /**
     * Running both before and after each test means neither this test nor the next one inherits an
     * open helper.
     */
    @Before
    @After
    public void forgetOpenedDatabase() throws Exception {
        Field f = SMDataHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void store(String courseId, long start, int stagePos, long lastEnd) {
        ChallengeRecord record = new ChallengeRecord();
        record.setCourseId(courseId);
        record.setStartTime(start);
        record.setStagePos(stagePos);
        // Every stored run has 28 stages; only position and times differ between them.
        record.setStageCount(28);
        record.setLastEndTime(lastEnd);
        ExerciseRecordRepository.getInstance().updateChallengeRecord(record);
    }

    @Test
    public void theLatestRunOfTheCourseGivesItsLastCompletedDay() {
        long now = System.currentTimeMillis();
        // With an empty database the position is -1.
        assertEquals(-1, ProgressUtils.getCourseProgress("classic_seven_day_challenge").getPosition());

        // The older run started 30 days ago, reached stagePos 20 and last ended 10 days ago. The
        // newer run started 5 days ago, is at stagePos 3 and ended now. The expected position 2
        // and today-completed fit the newer run, not the older one.
        store("classic_seven_day_challenge", now - 30 * 86400000L, 20, now - 10 * 86400000L);
        store("classic_seven_day_challenge", now - 5 * 86400000L, 3, now);
        // The hiit run ended a day ago at stagePos 1. The expected 0 completed days and
        // not-done-today also show that the classic records do not leak into it.
        store("hiit_seven_day_challenge", now - 86400000L, 1, now - 86400000L);

        CourseProgress classic = ProgressUtils.getCourseProgress("classic_seven_day_challenge");
        assertEquals(2, classic.getPosition());
        assertTrue(classic.isTodayCompleted());
        CourseProgress hiit = ProgressUtils.getCourseProgress("hiit_seven_day_challenge");
        assertEquals(0, hiit.getCompletedDayNum());
        assertFalse(hiit.isDoneToday());
    }
}
