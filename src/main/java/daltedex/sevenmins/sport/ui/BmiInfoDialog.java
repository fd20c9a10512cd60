/*
 * Shows the BMI explanation layout in a dialog without a title, which closes when its OK button is
 * clicked.
 */
package daltedex.sevenmins.sport.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import daltedex.sevenmins.sport.R;

/**
 * Explains what the BMI value means and its ranges.
 */
public class BmiInfoDialog extends Dialog {

    public BmiInfoDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bmi_info);
        findViewById(R.id.bmi_info_ok).setOnClickListener(v -> dismiss());
    }
}
