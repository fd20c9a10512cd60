/*
 * Robolectric tests of HiDebugActivity: one test launches it, clicks two buttons and checks that
 * the shown group letter changes and that a boolean is stored in PreferenceStore. The other clicks
 * the notify-config button and waits until NotificationConfigManager holds the config that the
 * server from ConfigServerRule returned.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import daltedex.sevenmins.sport.ConfigServerRule;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.notification.config.NotificationConfigManager;
import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class HiDebugActivityTest {

    /**
     * JUnit wraps every test method in this rule. The notify-config test needs the server it
     * provides to answer the request that the button sends.
     */
    @Rule
    public final ConfigServerRule server = new ConfigServerRule();

    @Test
    public void buttonsSwitchTheGroupShownAndTheStoredSwitches() {
        HiDebugActivity activity = Robolectric.buildActivity(HiDebugActivity.class).setup().get();
        TextView planStyle = activity.findViewById(R.id.tv_plan_style_group);
        // A fresh launch shows group "A". One click on btn_plan_style must turn it into "B".
        assertEquals("A", planStyle.getText().toString());

        activity.findViewById(R.id.btn_plan_style).performClick();
        activity.findViewById(R.id.btn_login_switch).performClick();

        assertEquals("B", planStyle.getText().toString());
        // With no stored key the default false is returned, so this passes only if the
        // login-switch click wrote true.
        assertTrue(PreferenceStore.getInstance().getBoolean("debug_login_switch", false));
    }

    @Test
    public void notifyConfigButtonStoresTheServersNotificationConfig() throws Exception {
        HiDebugActivity activity = Robolectric.buildActivity(HiDebugActivity.class).setup().get();
        activity.findViewById(R.id.btn_notify_config).performClick();
        NotificationConfigManager manager = NotificationConfigManager.getInstance();
        for (int i = 0; i < 500 && manager.getConfig(activity) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // 86400000 ms is 24 × 60 × 60 × 1000, one day: the query interval the server's config
        // carries.
        assertEquals(86400000L, manager.getConfig(activity).queryIntervalMs);
    }
}
