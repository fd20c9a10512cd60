/*
 * Checks the workout tab of the main screen against what is stored in the record table. Each test
 * empties that table, optionally saves one workout record, and then starts MainActivity through
 * startMain. It then lays out the program list by hand so that its rows get bound, and reads the
 * header totals and program rows from it. The first test also clicks a program's start button and
 * checks which activity and program the click launches.
 */
package daltedex.sevenmins.sport.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.activity.ThirtyDaysActivity;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.AbstractModels;
import daltedex.sevenmins.sport.model.SMRecord;

@RunWith(RobolectricTestRunner.class)
public class WorkoutFragmentTest {

    /**
     * Runs before each test so that both start with no workout history; the welcome-header test
     * relies on the table being empty.
     */
    @Before
    public void clean() {
        SMDataHelper.getInstance().getDb().deleteAll(SMRecord.class);
    }

    /**
     * setup() drives the activity through create, start and resume, and idling the main looper
     * then runs the work it posted, so the list has its data before the test reads it.
     */
    static MainActivity startMain() {
        Intent intent = MainActivity.createIntent(RuntimeEnvironment.getApplication(), -1, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The bound row of the list whose program_name reads the given text, or null. */
    private static View programRow(RecyclerView list, String name) {
        // Only children that are currently attached are scanned, so a row is found only after the
        // list has been measured and laid out with enough height to bind it.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.program_name);
            // getText() returns a CharSequence, so contentEquals compares the characters without
            // needing toString.
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void workoutTabShowsTotalsWeekAndProgramsThatOpenTheirChallenge() {
        // A single workout of 7 minutes and "35" kcal dated today, which makes every header total
        // in the asserts below come from this one record.
        SMRecord record = new SMRecord();
        record.setP_id("classic_stage_1");
        record.setDuringTime(7);
        record.setKcal("35");
        record.setCurrentDay(new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        record.setCreateTime(System.currentTimeMillis());
        record.setEndTime(System.currentTimeMillis());
        SMDataHelper.getInstance().getDb().save(record);

        MainActivity activity = startMain();
        RecyclerView list = activity.findViewById(R.id.program_recyclerview);
        // A RecyclerView that has never been laid out has no children, and findViewById on it
        // would return null; a 1080 by 4000 exact pass binds the header and the program rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        // With the one record saved above, the header shows 7 minutes, 35 kcal, 1 day and 1
        // finished workout.
        assertEquals("7", ((TextView) list.findViewById(R.id.minutes)).getText().toString());
        assertEquals("35", ((TextView) list.findViewById(R.id.kcal)).getText().toString());
        assertEquals("1", ((TextView) list.findViewById(R.id.days)).getText().toString());
        assertEquals("1", ((TextView) list.findViewById(R.id.finished_times)).getText().toString());

        // Not purchased: the first program (the health report) is left out
        assertEquals(null, programRow(list, activity.getString(R.string.programe_name_health_report)));
        View classic = programRow(list, activity.getString(R.string.programe_name_classic_seven_day_challenge));
        assertNotNull(classic);
        classic.findViewById(R.id.btn_start).performClick();
        // The click starts an activity through the host, and the shadow hands back that intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThirtyDaysActivity.class.getName(), next.getComponent().getClassName());
        // The chosen program travels as a Serializable extra, and its id is the challenge's id
        // even though the saved record used a stage id.
        assertEquals("classic_seven_day_challenge", ((AbstractModels) next.getSerializableExtra("CURRENT_PROGRAM")).get_id());
    }

    @Test
    public void withoutWorkoutsTheWelcomeHeaderShows() {
        MainActivity activity = startMain();
        RecyclerView list = activity.findViewById(R.id.program_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        // With no records the minutes field is absent, because the welcome header is bound in
        // place of the totals header, yet finished_times still reads "0".
        assertEquals(null, list.findViewById(R.id.minutes));
        assertEquals("0", ((TextView) list.findViewById(R.id.finished_times)).getText().toString());
    }
}
