/*
 * Checks the shared database helper against an old 7min.db file and checks that the ORM stores the
 * reminder and achievement entities. The schema-10 file is written by hand with two workout rows.
 * Opening it through the helper must upgrade it to version 20. The upgrade keeps the old rows and
 * copies them into exercise records and course summaries. Both helper classes must hand out the
 * same LiteOrm instance.
 */
package daltedex.sevenmins.sport.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import daltedex.sevenmins.sport.database.courseSummary.CourseWorkoutSummary;
import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.model.SMAchievement;
import daltedex.sevenmins.sport.model.SMRecord;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMDataHelperTest {

    /** Both helpers are process singletons: start each test with the file not yet opened. */
    @Before
    @After
    public void forgetOpenedDatabase() throws Exception {
        // The helpers keep their instance and LiteOrm in static fields. These are nulled before
        // and after each test, so the next getInstance() opens the file anew and runs the upgrade.
        clear(SMDataHelper.class, "instance");
        clear(daltedex.sevenmins.sport.engine.SMDataHelper.class, "instance");
        clear(daltedex.sevenmins.sport.engine.SMDataHelper.class, "liteOrm");
    }

    /**
     * Reflection sets the named static field to null, even when it is private.
     */
    private static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Writes one row in the old table layout. createTime is 420000 ms, which is 7 minutes, before
     * end, to match duringTime 7. kcal and circuits are stored as text, as the old schema declares
     * them.
     */
    private static void oldRecord(SQLiteDatabase db, String pid, String kcal, long end, String day) {
        ContentValues cv = new ContentValues();
        cv.put("p_id", pid);
        cv.put("circuits", "1");
        cv.put("createTime", end - 420000);
        cv.put("endTime", end);
        cv.put("duringTime", 7);
        cv.put("kcal", kcal);
        cv.put("currentDay", day);
        db.insert("daltedex_sevenmins_sport_model_SMRecord", null, cv);
    }

    @Test
    public void aVersion10DatabaseIsOpenedOnceAndMigratedTo20() {
        // 7min.db as the seven-minute version (v10) left it
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("7min.db"), null);
        old.execSQL("CREATE TABLE daltedex_sevenmins_sport_model_SMRecord (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " p_id TEXT, circuits TEXT, createTime INTEGER, endTime INTEGER, duringTime INTEGER, kcal TEXT, currentDay TEXT)");
        oldRecord(old, "classic_stage_3", "34", 1500000000000L, "2017/07/14");
        oldRecord(old, "abs_seven_minutes", "30", 1500090000000L, "2017/07/15");
        // Version 10 is stamped on the file so the helper sees it as old and runs its upgrade on
        // the first open.
        old.setVersion(10);
        old.close();

        LiteOrm orm = daltedex.sevenmins.sport.engine.SMDataHelper.getInstance().getDb();
        // The engine helper and the database helper must share one LiteOrm, otherwise two
        // connections would hold the same file.
        assertSame(SMDataHelper.getInstance().getLiteOrm(), orm);
        assertEquals(20, orm.getWritableDatabase().getVersion());

        // old records stay for the seven-minute screens and are copied into exercise_record
        assertEquals(2, orm.query(SMRecord.class).size());
        List<ExerciseRecord> records = ExerciseRecordRepository.getExerciseRecordDao()
                .queryRecords(daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecordDao.FILTER_VALID);
        assertEquals(2, records.size());
        // The records come newest first: abs_seven_minutes ends at 1500090000000, after the other
        // row's 1500000000000.
        assertEquals("abs_seven_minutes", records.get(0).getCourseId());
        // The old classic_stage_3 id is stored under the course id classic_seven_day_challenge.
        // Its kcal text "34" becomes 34000.
        assertEquals("classic_seven_day_challenge", records.get(1).getCourseId());
        assertEquals(34000, records.get(1).getCalorie());
        // The id is the user part "0", then the course id, then the start time: 1500000000000 -
        // 420000 = 1499999580000.
        assertEquals("0_classic_seven_day_challenge_1499999580000", records.get(1).getId());
        assertEquals(1, ExerciseRecordRepository.getExerciseRecordDao()
                .countCompleted("classic_seven_day_challenge", "", true));
        // There is one summary row for each of the two courses.
        assertEquals(2, orm.query(CourseWorkoutSummary.class).size());
    }

    @Test
    public void entitiesRoundTripThroughTheOrm() {
        LiteOrm orm = SMDataHelper.getInstance().getLiteOrm();
        // Saving writes the new auto-increment key back into reminder._id, which the lookup then
        // uses as a string.
        SMReminder reminder = new SMReminder("HABIT_DRINK", 1000L, true);
        reminder.wed = false;
        orm.save(reminder);
        // the new auto-increment key is written back
        SMReminder stored = ExerciseRecordRepository.getInstance().queryReminder(String.valueOf(reminder._id));
        assertEquals("HABIT_DRINK", stored.p_id);
        assertEquals(false, stored.wed);
        assertEquals(true, stored.isOpen);

        orm.save(new SMAchievement("HABIT_DRINK", "habit", 5000L, true, false));
        orm.save(new SMAchievement("HABIT_RUN", "habit", 7000L, false, false));
        // booleans and numbers as the callers pass them
        List<SMAchievement> done = orm.query(new QueryBuilder<>(SMAchievement.class)
                .where("p_id LIKE ? And completeTime >= ? And isComplete = ?", "HABIT_%", 4000L, true));
        assertEquals(1, done.size());
        assertEquals("HABIT_DRINK", done.get(0).getP_id());

        orm.delete(stored);
        // Deleting the stored copy removes the only reminder row, since deletion goes by its key.
        assertEquals(0, ExerciseRecordRepository.getReminderDao().queryAll().size());
    }
}
