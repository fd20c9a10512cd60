/*
 * Provides static helpers over the program list that SMDataHelper holds. They look up a program by
 * id, build the fixed list of three seven-day challenge programs, and turn a BMI value into a
 * localized category label read from the app's resources.
 */
package daltedex.sevenmins.sport.utils;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.ProgrameModel;

import java.util.ArrayList;
import java.util.List;

public class ProgramHelper {

    /**
     * Scans the loaded programs in order and returns the first one whose id equals pid, or null
     * when none matches.
     */
    public static ProgrameModel findProgram(String pid) {
        for (ProgrameModel programeModel : SMDataHelper.getInstance().getProgrameDatas()) {
            if (programeModel.get_id().equals(pid)) {
                return programeModel;
            }
        }

        return null;
    }

    /**
     * Each entry comes from findProgram, so an id that is not loaded puts a null into the list
     * rather than being skipped.
     */
    public static List<ProgrameModel> getChallengePrograms(float bmi) {
        List<ProgrameModel> ret = new ArrayList<>();
        ret.add(findProgram("classic_seven_day_challenge"));
        ret.add(findProgram("hiit_seven_day_challenge"));
        ret.add(findProgram("tabata_seven_day_challenge"));
        return ret;
    }
    
    /**
     * The ranges are half-open: each lower bound is inclusive and each upper bound exclusive. For
     * example, 18.5 gives healthy, 24.99 gives healthy and 25.0 gives overweight. Values of 40 or
     * more fall through to the last branch, and so do zero, negative values and NaN.
     */
    public static String getBmiCategory(float bmi) {
        return (bmi > 0 && bmi < 15) ? bbase.app().getResources().getString(R.string.severely_underweight)
                : (bmi >= 15 && bmi < 16) ? bbase.app().getResources().getString(R.string.very_underweight)
                : (bmi >= 16 && bmi < 18.5) ? bbase.app().getResources().getString(R.string.underweight)
                : (bmi >= 18.5 && bmi < 25) ? bbase.app().getResources().getString(R.string.healthy)
                : (bmi >= 25 && bmi < 30) ? bbase.app().getResources().getString(R.string.overweight)
                : (bmi >= 30 && bmi < 35) ? bbase.app().getResources().getString(R.string.moderately_obese)
                : (bmi >= 35 && bmi < 40) ? bbase.app().getResources().getString(R.string.very_obese)
                : bbase.app().getResources().getString(R.string.severely_obese);
    }
    
    
}
