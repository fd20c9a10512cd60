/*
 * Stores a 72 kg, 175 cm BMI record and opens the reveal menu. Tapping its weight item must start
 * the body record screen and close the menu. Entering 70 there and confirming must save a record
 * with the new weight, the earlier height and a recomputed BMI.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.bmi.SMBMI;
import daltedex.sevenmins.sport.model.BmiModel;

@RunWith(RobolectricTestRunner.class)
public class RevealFabMenuActivityTest {

    @Test
    public void weightItemOpensRecordScreenWhichStoresTheWeight() {
        SMBMI before = new SMBMI();
        before.setWeight_kg(72f);
        before.setHeight_cm(175f);
        BmiModel.getInstance().update(before);

        RevealFabMenuActivity menu = Robolectric.buildActivity(RevealFabMenuActivity.class).setup().get();
        // Each 300 ms step runs the menu's delayed main-looper work, first before the weight item
        // is tapped and again before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        menu.findViewById(R.id.fabWeight).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent record = shadowOf(menu).getNextStartedActivity();
        assertEquals(RecordBodyInfoActivity.class.getName(), record.getComponent().getClassName());
        assertTrue(menu.isFinishing());

        RecordBodyInfoActivity activity = Robolectric.buildActivity(RecordBodyInfoActivity.class, record).setup().get();
        ((EditText) activity.findViewById(R.id.record_body_value)).setText("70");
        activity.findViewById(R.id.btnRight).performClick();

        SMBMI latest = ExerciseRecordRepository.getBmiDao().getLatest();
        assertEquals(70f, latest.getWeight_kg(), 0.001f);
        // Only the weight was typed in, so the height must come from the record stored at the
        // start.
        assertEquals(175f, latest.getHeight_cm(), 0.001f);
        // The expected BMI is 70 / (1.75 * 1.75) = 70 / 3.0625, about 22.86, allowed to differ by
        // 0.01.
        assertEquals(70f / (1.75f * 1.75f), latest.getBmi(), 0.01f);
        assertTrue(activity.isFinishing());
    }
}
