/*
 * Builds today's DailyReportBean from two sources: today's step record, and every valid exercise
 * record that ended at or after local midnight. Step count, target and calories are copied only
 * when a step record exists; otherwise those fields keep the bean's defaults. Calories, duration
 * and the number of workouts are summed over the matching records, and the report time is set
 * last.
 */
package daltedex.sevenmins.sport.refactoring.domain.usecase.report;

import com.daltedex.coostep.step.bean.StepRecord;
import com.daltedex.coostep.step.data.StepRepository;
import com.daltedex.coostep.utils.DateHelper;

import java.util.Calendar;
import java.util.List;

import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;
import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecordDao;
import daltedex.sevenmins.sport.refactoring.data.bean.DailyReportBean;

/**
 * Today's report: the steps walked and the workouts done since midnight.
 */
public class DailyReportLoader {

    /**
     * Null when no steps were counted today.
     */
    public StepRecord loadStepRecord() {
        // The day key comes from DateHelper, the same helper that sets the report's date, so the
        // steps and the date refer to the same day.
        return StepRepository.getRecord(DateHelper.getTodayDate());
    }

    public DailyReportBean loadDailyReport() {
        DailyReportBean bean = new DailyReportBean();
        bean.setTodayDate(DateHelper.getTodayDate());
        StepRecord stepRecord = loadStepRecord();
        if (stepRecord != null) {
            bean.setTodayStep(stepRecord.getTotalStep());
            bean.setTodayStepTarget(stepRecord.getTargetStep());
            // the report counts calories in thousandths of a kcal, as the course records store them
            bean.setStepCal(stepRecord.getCalories() * 1000f);
        }
        long startOfDay = startOfToday();
        float courseCal = 0;
        long duration = 0;
        int count = 0;
        // All valid records are read and then filtered here by end time, so a workout that started
        // before midnight but ended after it counts for today.
        List<ExerciseRecord> records = ExerciseRecordRepository.getExerciseRecordDao().queryRecords(ExerciseRecordDao.FILTER_VALID);
        for (ExerciseRecord record : records) {
            if (record.getEndTime() >= startOfDay) {
                courseCal += record.getCalorie();
                duration += record.getWorkoutDuration();
                count++;
            }
        }
        bean.setCourceCal(courseCal);
        bean.setDuration(duration);
        bean.setWorkoutCount(count);
        bean.setReportTime(System.currentTimeMillis());
        return bean;
    }

    /**
     * Takes the current time in the default time zone and sets the hour, minute, second and
     * millisecond to zero; for example, a call at 14:30 gives 00:00:00.000 of the same day.
     */
    private static long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
