package daltedex.sevenmins.sport.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.bmi.SMBMI;
import daltedex.sevenmins.sport.model.BmiModel;

/**
 * Asks for weight (kg) and height (cm), filled in from the latest record, and hands a new body
 * record with its BMI to the save listener. Save does nothing while the weight or the height is
 * not a positive number.
 */
public class WeightDialog extends Dialog {

    public interface OnSaveListener {
        void onSave(SMBMI bmi);
    }

    private static final float LB_PER_KG = 2.2046226f;

    private OnSaveListener onSaveListener;
    private EditText weightEdit;
    private EditText heightEdit;

    public WeightDialog(Activity activity) {
        super(activity);
    }

    public void setOnSaveListener(OnSaveListener listener) {
        onSaveListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_weight);
        weightEdit = (EditText) findViewById(R.id.weight_dialog_weight);
        heightEdit = (EditText) findViewById(R.id.weight_dialog_height);
        SMBMI latest = BmiModel.getInstance().getCurrent();
        if (latest != null) {
            weightEdit.setText(String.valueOf(latest.getWeight_kg()));
            heightEdit.setText(String.valueOf(latest.getHeight_cm()));
        }
        findViewById(R.id.weight_dialog_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.weight_dialog_save).setOnClickListener(v -> {
            SMBMI bmi = buildRecord(parse(weightEdit), parse(heightEdit));
            if (bmi != null && onSaveListener != null) {
                onSaveListener.onSave(bmi);
            }
        });
    }

    /**
     * Null when the weight or the height is not positive.
     */
    static SMBMI buildRecord(float weightKg, float heightCm) {
        if (weightKg <= 0 || heightCm <= 0) {
            return null;
        }
        SMBMI bmi = new SMBMI();
        bmi.setWeight_kg(weightKg);
        bmi.setWeight_lb(weightKg * LB_PER_KG);
        bmi.setHeight_cm(heightCm);
        float meters = heightCm / 100f;
        bmi.setBmi(weightKg / (meters * meters));
        bmi.setSelectTime(System.currentTimeMillis());
        return bmi;
    }

    private static float parse(EditText edit) {
        try {
            return Float.parseFloat(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
