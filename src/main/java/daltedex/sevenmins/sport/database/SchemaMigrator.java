/*
 * Brings an older 7min.db schema up to date on the upgrade connection. attach stores the
 * connection and a new TableManager, and every step uses them, so attach must come first. Versions
 * 1 to 4 only drop their tables. Later steps copy SMRecord rows into exercise_record and then
 * rebuild the per-course and overall summaries from those records. The last steps call checkTable
 * on tables whose classes gained columns. Each step calls checkTable on the tables it reads or
 * writes before touching them.
 */
package daltedex.sevenmins.sport.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.TableManager;

import daltedex.sevenmins.sport.database.courseSummary.CourseWorkoutSummary;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;
import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.database.workoutSummary.WorkoutStatisticsBean;
import daltedex.sevenmins.sport.model.SMAchievement;
import daltedex.sevenmins.sport.model.SMChallenge;
import daltedex.sevenmins.sport.model.SMRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The steps that bring an older 7min.db to the current schema. They run inside the upgrade, on the
 * connection given to attach, one after another from the old version on.
 */
public class SchemaMigrator {

    private static final SchemaMigrator INSTANCE = new SchemaMigrator();

    private SQLiteDatabase db;
    private TableManager tables = new TableManager();

    public static SchemaMigrator getInstance() {
        return INSTANCE;
    }

    /**
     * Every upgrade step reads db, which stays null until this runs.
     */
    public void attach(String dbName, SQLiteDatabase db) {
        this.db = db;
        this.tables = new TableManager();
    }

    /**
     * Databases before version 5 are not migrated: their tables are dropped and start empty.
     */
    public void upgradeFrom1To4() {
        // Only these four tables are dropped; none of their rows are kept.
        for (Class<?> claxx : new Class<?>[]{SMRecord.class, SMAchievement.class, SMChallenge.class, SMReminder.class}) {
            db.execSQL("DROP TABLE IF EXISTS " + TableManager.getTableName(claxx));
        }
    }

    /**
     * Copies the seven-minute workout records into exercise_record; records already copied keep
     * their row.
     */
    public void upgradeFrom5To15() {
        tables.checkTable(db, SMRecord.class);
        TableManager.EntityTable target = tables.checkTable(db, ExerciseRecord.class);
        // ExerciseRecord.from can return null, and such rows are skipped instead of inserted.
        for (SMRecord old : readAll(SMRecord.class)) {
            ExerciseRecord record = ExerciseRecord.from(old);
            if (record != null) {
                record.fillUserId();
                record.buildId();
                ContentValues cv = TableManager.toValues(target, record, true);
                // CONFLICT_IGNORE keeps any exercise_record row already stored under the same key,
                // so running this step again neither duplicates nor overwrites copied records.
                db.insertWithOnConflict(target.name, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    /**
     * Builds the per-course summaries (a_course_summary) from the exercise records.
     */
    public void upgradeTo16() {
        tables.checkTable(db, ExerciseRecord.class);
        TableManager.EntityTable target = tables.checkTable(db, CourseWorkoutSummary.class);
        // LinkedHashMap keeps courses in the order their first record ended, and summaries are
        // inserted in that order. Because records arrive by ascending end time, each summary takes
        // its records oldest first.
        Map<String, CourseWorkoutSummary> byCourse = new LinkedHashMap<>();
        for (ExerciseRecord record : readRecordsByEndTime()) {
            CourseWorkoutSummary summary = byCourse.get(record.getCourseId());
            if (summary == null) {
                summary = new CourseWorkoutSummary();
                summary.setCourseId(record.getCourseId());
                summary.setCourseType(record.getCourseType());
                summary.fillUserId();
                summary.buildId();
                byCourse.put(record.getCourseId(), summary);
            }
            summary.increaseExerciseRecord(record);
        }
        for (CourseWorkoutSummary summary : byCourse.values()) {
            // CONFLICT_REPLACE overwrites a summary already stored under the same key with the one
            // rebuilt from all records.
            db.insertWithOnConflict(target.name, null, TableManager.toValues(target, summary, true),
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Builds the overall summary (a_workout_summary) from the exercise records.
     */
    public void upgradeTo17() {
        tables.checkTable(db, ExerciseRecord.class);
        TableManager.EntityTable target = tables.checkTable(db, WorkoutStatisticsBean.class);
        // A single summary for the local user adds up every exercise record. With no records it is
        // still inserted, with its initial values.
        WorkoutStatisticsBean summary = new WorkoutStatisticsBean();
        summary.fillUserId();
        for (ExerciseRecord record : readRecordsByEndTime()) {
            summary.increaseExerciseRecord(record);
        }
        db.insertWithOnConflict(target.name, null, TableManager.toValues(target, summary, true),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Adds the columns the record tables gained.
     */
    public void upgradeTo18() {
        // No rows are read or written here; checkTable is the whole step.
        tables.checkTable(db, ExerciseRecord.class);
        tables.checkTable(db, ChallengeRecord.class);
    }

    /**
     * Adds the columns the reminder and achievement tables gained.
     */
    public void upgradeTo19() {
        tables.checkTable(db, SMReminder.class);
        tables.checkTable(db, SMAchievement.class);
    }

    private <T> List<T> readAll(Class<T> claxx) {
        TableManager.EntityTable table = tables.checkTable(db, claxx);
        List<T> list = new ArrayList<>();
        // try-with-resources closes the cursor even if fromCursor throws.
        try (Cursor c = db.query(table.name, null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                list.add(TableManager.<T>fromCursor(table, c));
            }
        }
        return list;
    }

    private List<ExerciseRecord> readRecordsByEndTime() {
        TableManager.EntityTable table = tables.checkTable(db, ExerciseRecord.class);
        List<ExerciseRecord> list = new ArrayList<>();
        // Records are ordered by ascending end time so the summary builders see them in the order
        // they were finished.
        try (Cursor c = db.query(table.name, null, null, null, null, null, ExerciseRecord.COLUMN_END_TIME + " ASC")) {
            while (c.moveToNext()) {
                list.add(TableManager.<ExerciseRecord>fromCursor(table, c));
            }
        }
        return list;
    }
}
