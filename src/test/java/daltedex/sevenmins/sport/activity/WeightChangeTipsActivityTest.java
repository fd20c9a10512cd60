package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import daltedex.sevenmins.sport.R;

@RunWith(RobolectricTestRunner.class)
public class WeightChangeTipsActivityTest {

    @Test
    public void weightChangeTipShowsGainAndClosesAfterTwoSeconds() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeightChangeTipsActivity.class)
                .putExtra("WEIGHT_CHANGE", 1.26f);
        WeightChangeTipsActivity tip = Robolectric.buildActivity(WeightChangeTipsActivity.class, intent).setup().get();
        TextView value = tip.findViewById(R.id.value_text);
        assertEquals("+1.3", value.getText().toString());
        assertEquals(tip.getResources().getColor(R.color.weight_add), value.getCurrentTextColor());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(tip.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(tip.isFinishing());
    }
}
