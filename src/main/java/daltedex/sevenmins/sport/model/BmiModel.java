package daltedex.sevenmins.sport.model;

import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.bmi.SMBMI;

/**
 * Keeps the user's latest body record and stores every new one.
 */
public class BmiModel {

    private static final BmiModel INSTANCE = new BmiModel();

    private SMBMI current;

    public static BmiModel getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the record and makes it the current one.
     */
    public synchronized void update(SMBMI bmi) {
        if (bmi == null) {
            return;
        }
        if (bmi.getSelectTime() == 0) {
            bmi.setSelectTime(System.currentTimeMillis());
        }
        ExerciseRecordRepository.getBmiDao().save(bmi);
        current = bmi;
    }

    /**
     * The latest record, read from the database on first use; null when none was stored.
     */
    public synchronized SMBMI getCurrent() {
        if (current == null) {
            current = ExerciseRecordRepository.getBmiDao().getLatest();
        }
        return current;
    }
}
