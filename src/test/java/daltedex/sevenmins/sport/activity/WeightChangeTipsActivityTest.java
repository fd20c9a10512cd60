/*
 * Checks the weight-change tip from entry to close. A 70 kg record is stored first, then 71.26 is
 * typed on the weight record screen and confirmed. The confirm click starts the tip with the
 * difference as a float extra. The tip shows that difference rounded, signed and in the gain
 * colour, and finishes itself about two seconds later in main-looper time.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.bmi.SMBMI;
import daltedex.sevenmins.sport.model.BmiModel;

@RunWith(RobolectricTestRunner.class)
public class WeightChangeTipsActivityTest {

    @Test
    public void aSecondWeightOpensTheTipWithTheGainWhichClosesAfterTwoSeconds() {
        SMBMI before = new SMBMI();
        before.setWeight_kg(70f);
        // The earlier weight must be in the model before recording, since the extra sent to the
        // tip is the new value minus this one.
        BmiModel.getInstance().update(before);
        Intent record = new Intent().putExtra("EXTRA_RECORD_TYPE", RecordBodyInfoActivity.RecordType.WEIGHT);
        RecordBodyInfoActivity activity = Robolectric.buildActivity(RecordBodyInfoActivity.class, record).setup().get();
        ((EditText) activity.findViewById(R.id.record_body_value)).setText("71.26");
        activity.findViewById(R.id.btnRight).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // 71.26 - 70 = 1.26, and the 0.001 tolerance absorbs float subtraction error.
        assertEquals(1.26f, intent.getFloatExtra("WEIGHT_CHANGE", 0f), 0.001f);
        WeightChangeTipsActivity tip = Robolectric.buildActivity(WeightChangeTipsActivity.class, intent).setup().get();
        TextView value = tip.findViewById(R.id.value_text);
        // 1.26 is shown as "+1.3": one decimal, rounded half up, with a plus sign for a gain.
        assertEquals("+1.3", value.getText().toString());
        assertEquals(tip.getResources().getColor(R.color.weight_add), value.getCurrentTextColor());

        // Idling 1900 ms and then 200 ms more brackets a 2000 ms close: the tip is still open at
        // 1.9 s and finishing by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(tip.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(tip.isFinishing());
    }
}
