/*
 * Stores a BMI record in pounds, opens the health report and checks the BMI, status, weight and
 * height texts. It then taps the "Others" share and checks that the chooser's inner send intent
 * carries a stream. Last, it binds the first suggested program row and checks that its start
 * button opens ThirtyDaysActivity with a classic program.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.bmi.SMBMI;
import daltedex.sevenmins.sport.model.AbstractModels;
import daltedex.sevenmins.sport.model.BmiModel;

@RunWith(RobolectricTestRunner.class)
public class HealthReportActivityTest {

    private static String text(HealthReportActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsLatestBmiAndStartsSuggestedChallenge() {
        SMBMI bmi = new SMBMI();
        bmi.setWeight_lb(154f);
        // false marks the record as pounds, so the weight shows as "154.0LB": the float 154
        // printed with one decimal plus the unit.
        bmi.setKG(false);
        bmi.setHeight_cm(175f);
        // The BMI is stored as given rather than worked out; 22.8 is expected to read as healthy,
        // with the second status view GONE.
        bmi.setBmi(22.8f);
        BmiModel.getInstance().update(bmi);

        HealthReportActivity activity = Robolectric.buildActivity(HealthReportActivity.class).setup().get();

        assertEquals("22.8", text(activity, R.id.currentBMI));
        assertEquals(activity.getString(R.string.healthy), text(activity, R.id.currentStatus));
        assertEquals(View.GONE, activity.findViewById(R.id.currentStatus2).getVisibility());
        assertEquals("154.0LB", text(activity, R.id.currentWeight));
        assertEquals("175.0CM", text(activity, R.id.currentHeight));

        // "Others" sends the captured report card
        activity.findViewById(R.id.shareOthers).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A chooser intent carries the real send intent under EXTRA_INTENT, and that inner
        // intent's EXTRA_STREAM must hold the shared image.
        assertNotNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        RecyclerView list = activity.findViewById(R.id.suggest_program);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(4, adapter.getItemCount());
        // The row is built by calling the adapter directly, so no layout pass is needed to reach
        // the first row's start button.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.btn_start).performClick();

        Intent challenge = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThirtyDaysActivity.class.getName(), challenge.getComponent().getClassName());
        // Only part of the id is checked: it must contain "classic".
        assertTrue(((AbstractModels) challenge.getSerializableExtra("CURRENT_PROGRAM")).get_id().contains("classic"));
    }
}
