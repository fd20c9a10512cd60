/*
 * Lets the user enter one number and stores it either as a weight or as a waistline, depending on
 * the RecordType passed to start. The save button parses the field, then either builds a body
 * record that borrows its height from BmiModel's current record, or writes the waistline text to
 * the preferences. A weight save hands the record to BmiModel, posts a bmiUpdated event, and then
 * shows the change against the previous weight. Both paths close the screen.
 */
package daltedex.sevenmins.sport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.daltedex.business.utils.SharePreUtils;

import org.greenrobot.eventbus.EventBus;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.bmi.SMBMI;
import daltedex.sevenmins.sport.event.CommonEvent;
import daltedex.sevenmins.sport.model.BmiModel;

/**
 * Records one body value: a weight (kg) is stored as a new body record with the latest height and
 * its BMI, and the change since the last record opens WeightChangeTipsActivity; a waistline (cm)
 * is kept in the preferences under RECORD_WAISTLINE.
 */
public class RecordBodyInfoActivity extends BaseActivity {
    public enum RecordType {WEIGHT, WAISTLINE}

    private static final String EXTRA_RECORD_TYPE = "EXTRA_RECORD_TYPE";
    /**
     * Multiplier from kilograms to pounds, for example 70 kg gives about 154.3 lb.
     */
    private static final float LB_PER_KG = 2.2046226f;

    public static void start(Context context, RecordType type) {
        context.startActivity(new Intent(context, RecordBodyInfoActivity.class).putExtra(EXTRA_RECORD_TYPE, type));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_body_info;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.NORMAL_BACK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is started without the extra, type is null and every WEIGHT check
        // fails, so the screen behaves as the waistline recorder.
        final RecordType type = (RecordType) getIntent().getSerializableExtra(EXTRA_RECORD_TYPE);
        final EditText valueEdit = (EditText) findViewById(R.id.record_body_value);
        setToolbarTitle(getString(type == RecordType.WEIGHT ? R.string.record_body_weight : R.string.record_body_waistline));
        setRightButton(getString(R.string.save), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float value;
                try {
                    // Empty or non-numeric text throws here, and the click then returns with
                    // nothing stored and the screen still open; negative numbers parse and pass
                    // through.
                    value = Float.parseFloat(valueEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    return;
                }
                if (type == RecordType.WEIGHT) {
                    SMBMI latest = BmiModel.getInstance().getCurrent();
                    SMBMI bmi = new SMBMI();
                    bmi.setWeight_kg(value);
                    bmi.setWeight_lb(value * LB_PER_KG);
                    // BMI is weight over height in metres squared, for example 65 kg at 170 cm
                    // gives 65 / (1.7 × 1.7) ≈ 22.5; with no earlier record or no positive height,
                    // the new record is saved without height or BMI being set.
                    if (latest != null && latest.getHeight_cm() > 0) {
                        float meters = latest.getHeight_cm() / 100f;
                        bmi.setHeight_cm(latest.getHeight_cm());
                        bmi.setBmi(value / (meters * meters));
                    }
                    BmiModel.getInstance().update(bmi);
                    EventBus.getDefault().post(CommonEvent.bmiUpdated);
                    // latest was read before update, so the difference is against the previous
                    // record, for example 72 kg then 70 kg passes -2; it is skipped when there was
                    // no earlier positive weight.
                    if (latest != null && latest.getWeight_kg() > 0) {
                        WeightChangeTipsActivity.Companion.start(RecordBodyInfoActivity.this, value - latest.getWeight_kg());
                    }
                } else {
                    // Stored as the float's text, for example "80.5", without any range check.
                    SharePreUtils.getInstance().putString("RECORD_WAISTLINE", String.valueOf(value));
                }
                finish();
            }
        });
    }
}
