/*
 * Stores one reminder row through LiteOrm annotations and works out when it should next fire. The
 * row holds a notice time of day, an open flag and seven weekday flags.
 * updateNextAlarmByCurrNoticeTime reads the hour and minute from noticeTime and packs the enabled
 * weekdays into a bitmask. It then starts from today at that time, or tomorrow if that moment has
 * passed, and uses getDistanceToNextDay and isBitOn to skip ahead to the first enabled weekday.
 * Both helpers read the shared static sCalendarDayToBit table, and the result is stored in
 * nextalarm. from makes a field-by-field copy, and toTimer wraps the row id in an AlarmTimer.
 */
package daltedex.sevenmins.sport.database.reminder;

import android.support.v4.util.ArrayMap;

import com.daltedex.business.bbase;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import daltedex.sevenmins.sport.model.AlarmTimer;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

@Table("reminder")
public class SMReminder implements Serializable {

    private static final String TAG = SMReminder.class.getSimpleName();

    /**
     * A new formatter is built on every call because SimpleDateFormat keeps mutable parsing state
     * and cannot be shared between threads.
     */
    public static SimpleDateFormat getDateFormatHourMin() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    public static SimpleDateFormat getDateFormatFull() {
        return new SimpleDateFormat("yy/MM/dd HH:mm", Locale.getDefault());
    }

    /**
     * The database assigns this id on insert, and toTimer passes the same value into AlarmTimer.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public int _id;
    public String p_id;

    public long createTime, updateTime;

    /**
     * Epoch millis, but updateNextAlarmByCurrNoticeTime reads only its hour and minute and ignores
     * the date part.
     */
    public long noticeTime;
    /**
     * Epoch millis of the next trigger, written by updateNextAlarmByCurrNoticeTime.
     */
    public long nextalarm;

    public boolean repeat;

    public boolean isOpen;

    /**
     * All seven day flags default to true, so a newly built reminder covers every day until some
     * are switched off.
     */
    public boolean sun = true;
    public boolean mon = true;
    public boolean tues = true;
    public boolean wed = true;
    public boolean thur = true;
    public boolean fri = true;
    public boolean sat = true;

    public SMReminder() {
    }

    /**
     * Stamps createTime and updateTime with the current clock and forces repeat to true, while the
     * weekday flags keep their all-true defaults.
     */
    public SMReminder(String p_id, long noticeTime, boolean isOpen) {
        this.p_id = p_id;
        createTime = System.currentTimeMillis();
        updateTime = System.currentTimeMillis();
        this.noticeTime = noticeTime;
        this.repeat = true;
        this.isOpen = isOpen;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(long noticeTime) {
        this.noticeTime = noticeTime;
    }

    public long getNextalarm() {
        return nextalarm;
    }

    public void setNextalarm(long nextalarm) {
        this.nextalarm = nextalarm;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    /**
     * Sets all seven day flags to one value; for example, controlAllWeek(false) makes
     * isAllWeekDisable return true.
     */
    public void controlAllWeek(boolean enable) {
        sun = enable;
        mon = enable;
        tues = enable;
        wed = enable;
        thur = enable;
        fri = enable;
        sat = enable;
    }

    /**
     * True only when no day is enabled; in that case getDistanceToNextDay returns -1 and the next
     * alarm stays on today or tomorrow.
     */
    public boolean isAllWeekDisable() {
        return !sun && !mon && !tues && !wed && !thur && !fri && !sat;
    }

    public boolean isSun() {
        return sun;
    }

    public void setSun(boolean sun) {
        this.sun = sun;
    }

    public boolean isMon() {
        return mon;
    }

    public void setMon(boolean mon) {
        this.mon = mon;
    }

    public boolean isTues() {
        return tues;
    }

    public void setTues(boolean tues) {
        this.tues = tues;
    }

    public boolean isWed() {
        return wed;
    }

    public void setWed(boolean wed) {
        this.wed = wed;
    }

    public boolean isThur() {
        return thur;
    }

    public void setThur(boolean thur) {
        this.thur = thur;
    }

    public boolean isFri() {
        return fri;
    }

    public void setFri(boolean fri) {
        this.fri = fri;
    }

    public boolean isSat() {
        return sat;
    }

    public void setSat(boolean sat) {
        this.sat = sat;
    }

    @Override
    public String toString() {
        return "SMReminder{" +
                "_id=" + _id +
                ", p_id='" + p_id + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", noticeTime=" + noticeTime +
                ", nextalarm=" + nextalarm +
                ", repeat=" + repeat +
                ", isOpen=" + isOpen +
                ", sun=" + sun +
                ", mon=" + mon +
                ", tues=" + tues +
                ", wed=" + wed +
                ", thur=" + thur +
                ", fri=" + fri +
                ", sat=" + sat +
                '}';
    }

    /**
     * Formats both noticeTime and nextalarm as yy/MM/dd HH:mm in the default zone, for the log
     * line written after each recalculation.
     */
    public String printAlarmInfo() {
        return String.format("printAlarmInfo, noticeTime = %s, nextAlarm = %s",
                SMReminder.getDateFormatFull().format(noticeTime),
                SMReminder.getDateFormatFull().format(nextalarm));
    }

    public AlarmTimer toTimer() {
        return new AlarmTimer(_id);
    }

    /**
     * Lists the enabled days from Sunday to Saturday and adds the " | " separator only once text
     * exists; for example, mon and fri give "monday | friday", and no enabled days give an empty
     * string.
     */
    public String weekToString() {
        StringBuilder sb = new StringBuilder();
        if (sun) {
            sb.append(sb.length() > 0 ? " | sunday" : "sunday");
        }
        if (mon) {
            sb.append(sb.length() > 0 ? " | monday" : "monday");
        }
        if (tues) {
            sb.append(sb.length() > 0 ? " | tuesday" : "tuesday");
        }
        if (wed) {
            sb.append(sb.length() > 0 ? " | wednesday" : "wednesday");
        }
        if (thur) {
            sb.append(sb.length() > 0 ? " | thursday" : "thursday");
        }
        if (fri) {
            sb.append(sb.length() > 0 ? " | friday" : "friday");
        }
        if (sat) {
            sb.append(sb.length() > 0 ? " | saturday" : "saturday");
        }
        return sb.toString();
    }

    @Ignore
    private static final Map<Integer, Integer> sCalendarDayToBit;

    static {
        Map<Integer, Integer> map = new ArrayMap<>(7);
        map.put(Calendar.MONDAY, (1 << 0));
        map.put(Calendar.TUESDAY, (1 << 1));
        map.put(Calendar.WEDNESDAY, (1 << 2));
        map.put(Calendar.THURSDAY, (1 << 3));
        map.put(Calendar.FRIDAY, (1 << 4));
        map.put(Calendar.SATURDAY, (1 << 5));
        map.put(Calendar.SUNDAY, (1 << 6));
        // Wrapped as unmodifiable because every instance reads this one static table.
        sCalendarDayToBit = Collections.unmodifiableMap(map);
    }

    /**
     * Recomputes nextalarm from the notice hour and minute and the weekday flags, relative to the
     * current clock, and returns the same value it stores.
     */
    public long updateNextAlarmByCurrNoticeTime() {
        String fmtTimeNotice = SMReminder.getDateFormatHourMin().format(noticeTime);
        int hour = Integer.parseInt(fmtTimeNotice.split(":")[0]);
        int minute = Integer.parseInt(fmtTimeNotice.split(":")[1]);

        // Same bit layout as sCalendarDayToBit
        int repeatMask = 0;
        // For example, with only mon and wed enabled, repeatMask becomes 1 | 4 = 5.
        if (isSat()) {
            repeatMask |= (1 << 5);
        }
        if (isFri()) {
            repeatMask |= (1 << 4);
        }
        if (isThur()) {
            repeatMask |= (1 << 3);
        }
        if (isWed()) {
            repeatMask |= (1 << 2);
        }
        if (isTues()) {
            repeatMask |= (1 << 1);
        }
        if (isMon()) {
            repeatMask |= (1 << 0);
        }
        if (isSun()) {
            repeatMask |= (1 << 6);
        }

        // Builds today's date in the current zone at the notice hour and minute, with seconds and
        // milliseconds zeroed so the comparison below is exact to the minute.
        Calendar curr = Calendar.getInstance();
        Calendar alarmTime = Calendar.getInstance(curr.getTimeZone());
        alarmTime.set(Calendar.YEAR, curr.get(Calendar.YEAR));
        alarmTime.set(Calendar.MONTH, curr.get(Calendar.MONTH));
        alarmTime.set(Calendar.DAY_OF_MONTH, curr.get(Calendar.DAY_OF_MONTH));
        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmTime.set(Calendar.MINUTE, minute);
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);

        // if this alarm is already in the past, increment the date by one.
        if (alarmTime.getTimeInMillis() <= curr.getTimeInMillis()) {
            alarmTime.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Find the next day with an enabled repeating bit.
        int distance = getDistanceToNextDay(repeatMask, alarmTime);
        // A distance of 0 means the candidate day is already enabled, and -1 means no day is
        // enabled; both leave the date as it is. For example, if the candidate is Thursday and
        // only Monday is on, the distance is 4, so the alarm moves to the following Monday.
        if (distance > 0) {
            alarmTime.add(Calendar.DAY_OF_WEEK, distance);
        }

        // Reset the time of day after moving the date.
        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmTime.set(Calendar.MINUTE, minute);
        // The stored value is the epoch millis of the chosen day at the notice hour and minute.
        long nextTriggerTime = alarmTime.getTimeInMillis();
        setNextalarm(nextTriggerTime);
        bbase.log(TAG, String.format("updateNextAlarmByCurrNoticeTime(), %s", printAlarmInfo()));
        return nextTriggerTime;
    }

    /**
     * Walks forward from currTime's day of week for up to seven days, wrapping Saturday (7) back
     * to Sunday (1). It returns how many days ahead the first enabled day lies, or -1 if none is
     * enabled.
     */
    private int getDistanceToNextDay(int daysOfWeek, Calendar currTime) {
        int nextDistance = -1;
        int currDay = currTime.get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < 7; i++) {
            if (isBitOn(daysOfWeek, currDay)) {
                nextDistance = i;
                break;
            }
            currDay++;
            if (currDay > 7) {
                currDay = 1;
            }
        }
        return nextDistance;
    }

    /**
     * A day number missing from the table yields false instead of failing on unboxing null.
     */
    private boolean isBitOn(int daysOfWeek, int day) {
        Integer bit = sCalendarDayToBit.get(day);
        return null == bit ? false : (daysOfWeek & bit) > 0;
    }

    /**
     * Copies every stored field, including _id, so the copy refers to the same database row.
     */
    public static SMReminder from(SMReminder other) {
        SMReminder copy = new SMReminder();
        copy._id = other._id;
        copy.p_id = other.p_id;

        copy.createTime = other.createTime;
        copy.updateTime = other.updateTime;

        copy.noticeTime = other.noticeTime;
        copy.nextalarm = other.nextalarm;

        copy.repeat = other.repeat;

        copy.isOpen = other.isOpen;

        copy.sun = other.sun;
        copy.mon = other.mon;
        copy.tues = other.tues;
        copy.wed = other.wed;
        copy.thur = other.thur;
        copy.fri = other.fri;
        copy.sat = other.sat;
        return copy;
    }
}
