/*
 * Stores one body measurement as a row of the bmi LiteOrm table, with the public fields as columns
 * and getters and setters over them. BmiDao orders rows by selectTime and then _id to find the
 * newest record and to keep records per calendar day.
 */
package daltedex.sevenmins.sport.database.bmi;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * One body record: weight (kg or lb as entered), height (cm, or ft + in), the BMI from them and
 * the time it was taken.
 */
@Table("bmi")
public class SMBMI implements Serializable {

    /**
     * Assigned by the database on insert. When two rows share a selectTime, BmiDao treats the
     * higher _id as the newer one.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public int _id;
    public float bmi;
    public float weight_kg;
    public float weight_lb;
    public float height_cm;
    public int height_ft;
    public int height_in;
    /**
     * Both flags default to true for a new record.
     */
    public boolean isKG = true;
    public boolean isCM = true;
    /**
     * Epoch milliseconds of the measurement. BmiDao formats it as yyyyMMdd in the device time zone
     * to group records by day.
     */
    public long selectTime;

    public SMBMI() {
    }

    public float getBmi() {
        return bmi;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public float getWeight_kg() {
        return weight_kg;
    }

    public void setWeight_kg(float weight_kg) {
        this.weight_kg = weight_kg;
    }

    public float getWeight_lb() {
        return weight_lb;
    }

    public void setWeight_lb(float weight_lb) {
        this.weight_lb = weight_lb;
    }

    public float getHeight_cm() {
        return height_cm;
    }

    public void setHeight_cm(float height_cm) {
        this.height_cm = height_cm;
    }

    public int getHeight_ft() {
        return height_ft;
    }

    public void setHeight_ft(int height_ft) {
        this.height_ft = height_ft;
    }

    public int getHeight_in() {
        return height_in;
    }

    public void setHeight_in(int height_in) {
        this.height_in = height_in;
    }

    public boolean isKG() {
        return isKG;
    }

    public void setKG(boolean KG) {
        isKG = KG;
    }

    public boolean isCM() {
        return isCM;
    }

    public void setCM(boolean CM) {
        isCM = CM;
    }

    public long getSelectTime() {
        return selectTime;
    }

    public void setSelectTime(long selectTime) {
        this.selectTime = selectTime;
    }
}
