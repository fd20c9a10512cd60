/*
 * A LiteOrm row for one workout, made of public fields with plain getters and setters and two
 * helpers: from, which copies a record only when it carries a day, and getKcalValue, which turns
 * the stored kcal text into an int.
 */
package daltedex.sevenmins.sport.model;

import android.text.TextUtils;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * One finished seven-minute workout. Kcal and circuits are kept as text, the day as "yyyy/MM/dd",
 * the duration in minutes.
 */
public class SMRecord implements Serializable {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public int _id;
    public String p_id;
    public String circuits;
    public long createTime;
    public long endTime;
    public long duringTime;
    public String kcal;
    public String currentDay;

    public SMRecord() {
    }

    /**
     * A copy for day grouping; null for a record with no day.
     */
    public static SMRecord from(SMRecord origin) {
        // A null origin and a null or empty currentDay both end here, so a caller grouping by day
        // never receives a record without one.
        if (origin == null || TextUtils.isEmpty(origin.currentDay)) {
            return null;
        }
        // Every field, _id included, is copied by value, so the copy still points at the same
        // stored row, and assigning its fields leaves the origin untouched.
        SMRecord record = new SMRecord();
        record._id = origin._id;
        record.p_id = origin.p_id;
        record.circuits = origin.circuits;
        record.createTime = origin.createTime;
        record.endTime = origin.endTime;
        record.duringTime = origin.duringTime;
        record.kcal = origin.kcal;
        record.currentDay = origin.currentDay;
        return record;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getCircuits() {
        return circuits;
    }

    public void setCircuits(String circuits) {
        this.circuits = circuits;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuringTime() {
        return duringTime;
    }

    public void setDuringTime(long duringTime) {
        this.duringTime = duringTime;
    }

    public String getKcal() {
        return kcal;
    }

    public void setKcal(String kcal) {
        this.kcal = kcal;
    }

    /**
     * The kcal text as a number; 0 when it is not one.
     */
    public int getKcalValue() {
        // Surrounding spaces are trimmed first, so " 42 " gives 42. A null kcal throws inside the
        // try and falls to 0, as do "12.5" and "abc".
        try {
            return Integer.parseInt(kcal.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public String getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(String currentDay) {
        this.currentDay = currentDay;
    }
}
