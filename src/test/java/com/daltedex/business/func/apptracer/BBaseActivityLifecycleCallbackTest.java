/*
 * Drives one plain activity through its lifecycle and checks the tracer at each step. Once the
 * activity is resumed, the app counts as foreground and a last-active time is saved. Pausing it
 * broadcasts a page-stay record, and stopping it moves the app to the background.
 */
package com.daltedex.business.func.apptracer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.usage.UsageManagerImpl;
import com.daltedex.business.utils.SharePreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BBaseActivityLifecycleCallbackTest {

    @Test
    public void pageStayIsRecordedAndActiveUserReported() {
        Application app = RuntimeEnvironment.getApplication();
        // Initialised before the activity is built, so the activity's whole lifecycle happens
        // afterwards.
        bbase.Ext.initBBaseWidgets(null);

        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(bbase.tracer().isApplicationInForeground());
        assertTrue(SharePreUtils.getInstance().getLong(UsageManagerImpl.KEY_LAST_ACTIVE_TIME, 0) > 0);

        page.pause();
        Intent usage = null;
        // Keeps the last matching broadcast when several were sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("bbase_activity_usage".equals(intent.getStringExtra("f_path"))) {
                usage = intent;
            }
        }
        assertNotNull("a pause records the page stay", usage);
        Map<String, Object> data = ((com.daltedex.business.func.firebase.SerializableMap)
                usage.getSerializableExtra("f_map_value")).getMap();
        // The page name is the activity's simple class name. The duration only has to be
        // non-negative, since the pause can come within the same millisecond as the start.
        assertEquals("Activity", data.get("page_name"));
        assertTrue((Long) data.get("duration") >= 0);

        page.stop();
        assertTrue(bbase.tracer().isApplicationInBackground());
    }
}
