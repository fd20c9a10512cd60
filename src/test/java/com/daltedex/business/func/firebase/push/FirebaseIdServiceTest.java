/*
 * Starts the token service with the instance-id event and checks that it saves the current
 * Firebase token under "firebase_token" in shared preferences.
 */
package com.daltedex.business.func.firebase.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.daltedex.business.utils.SharePreUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseIdServiceTest {

    @Test
    public void tokenEventStoresTheToken() {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        // create followed by startCommand, with flags 0 and start id 1, delivers the event intent
        // as a real start would.
        Robolectric.buildService(FirebaseIdService.class, event).create().startCommand(0, 1);

        String stored = SharePreUtils.getInstance().getString("firebase_token", null);
        // The null default makes this check fail if nothing was saved.
        assertNotNull(stored);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), stored);
    }
}
