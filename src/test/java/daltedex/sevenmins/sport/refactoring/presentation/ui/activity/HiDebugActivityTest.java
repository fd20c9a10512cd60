package daltedex.sevenmins.sport.refactoring.presentation.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class HiDebugActivityTest {

    @Test
    public void buttonsSwitchTheGroupShownAndTheStoredSwitches() {
        HiDebugActivity activity = Robolectric.buildActivity(HiDebugActivity.class).setup().get();
        TextView planStyle = activity.findViewById(R.id.tv_plan_style_group);
        assertEquals("A", planStyle.getText().toString());

        activity.findViewById(R.id.btn_plan_style).performClick();
        activity.findViewById(R.id.btn_login_switch).performClick();

        assertEquals("B", planStyle.getText().toString());
        assertTrue(PreferenceStore.getInstance().getBoolean("debug_login_switch", false));
    }
}
