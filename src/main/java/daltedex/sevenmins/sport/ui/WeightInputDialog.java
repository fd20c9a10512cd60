package daltedex.sevenmins.sport.ui;

import android.app.Activity;

import daltedex.sevenmins.sport.model.BmiModel;

/**
 * The weight dialog that stores the entered record itself and closes.
 */
public class WeightInputDialog extends WeightDialog {

    public WeightInputDialog(Activity activity) {
        super(activity);
        setOnSaveListener(bmi -> {
            BmiModel.getInstance().update(bmi);
            dismiss();
        });
    }
}
