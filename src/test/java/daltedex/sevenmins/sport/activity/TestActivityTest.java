/*
 * Checks that TestActivity closes unless it is started with the action "action_seven_fit_test".
 * With that action, writeDataToDb must save one record for today once its dialog is confirmed, and
 * broadcast both refresh actions. changeURL must set ReferrerHandler.localReferrer to the picked
 * list item.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.daltedex.business.func.referrer.ReferrerHandler;

import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.SMRecord;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void opensOnlyWithTestAction() {
        Intent other = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class);
        // Started with no action, the activity must finish during setup.
        assertTrue(Robolectric.buildActivity(TestActivity.class, other).setup().get().isFinishing());

        // The copy constructor keeps the component and the test only adds the action.
        Intent test = new Intent(other).setAction("action_seven_fit_test");
        assertFalse(Robolectric.buildActivity(TestActivity.class, test).setup().get().isFinishing());
    }

    @Test
    public void writeDataStoresTodaysRecordAndAsksForRefresh() {
        SMDataHelper.getInstance().getDb().deleteAll(SMRecord.class);
        Intent test = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).setAction("action_seven_fit_test");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, test).setup().get();

        // Called directly with a null argument; the dialog it shows is then confirmed.
        activity.writeDataToDb(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<SMRecord> records = SMDataHelper.getInstance().getDb().query(SMRecord.class);
        assertEquals(1, records.size());
        // The stored day must equal today in yyyy/MM/dd form, for example 2 March as .../03/02.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), records.get(0).getCurrentDay());
        List<String> actions = new ArrayList<>();
        // getBroadcastIntents lists every intent broadcast through the application; the actions
        // are collected so both can be checked whatever their order.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.contains("REFRESH_FRAGMENT_BROADCAST"));
        assertTrue(actions.contains("CHALLENGE_NEED_REFRESH"));
    }

    @Test
    public void changeUrlHandsThePickedReferrerOn() {
        Intent test = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).setAction("action_seven_fit_test");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, test).setup().get();

        activity.changeURL(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2", ReferrerHandler.localReferrer);
    }
}
