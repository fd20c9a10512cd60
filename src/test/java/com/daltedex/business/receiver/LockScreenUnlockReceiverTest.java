/*
 * Sends the system's user-present broadcast and checks that the unlock receiver answers with a
 * usage broadcast for LOCK_SCREEN_OPEN. That broadcast carries the value "1" and is addressed to
 * the app's own package.
 */
package com.daltedex.business.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenUnlockReceiverTest {

    /**
     * Returns the first broadcast that has the usage action and the given path, or null if none
     * matches.
     */
    private static Intent findUsage(List<Intent> intents, String path) {
        for (Intent intent : intents) {
            if ("com.daltedex.bbase.USAGE_RECORD_BROADCAST".equals(intent.getAction())
                    && path.equals(intent.getStringExtra("f_path"))) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void unlockIsRecordedAsUsage() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Delivers the broadcast to registered receivers and runs the work they post.
        shadowOf(Looper.getMainLooper()).idle();

        Intent usage = findUsage(shadowOf(app).getBroadcastIntents(), "LOCK_SCREEN_OPEN");
        assertNotNull("unlock reaches the usage broadcast", usage);
        assertEquals("1", usage.getStringExtra("f_string_value"));
        assertEquals(app.getPackageName(), usage.getPackage());
    }
}
