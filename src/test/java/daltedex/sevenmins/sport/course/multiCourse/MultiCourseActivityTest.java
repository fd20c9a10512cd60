package daltedex.sevenmins.sport.course.multiCourse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.fit.FitManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import daltedex.sevenmins.sport.R;
import localserver.CourseServer;

@RunWith(RobolectricTestRunner.class)
public class MultiCourseActivityTest {

    private CourseServer server;

    @Before
    public void setUp() throws Exception {
        server = CourseServer.start(new File("stubs/localserver/data"), 0);
        bbase.app().getSharedPreferences(FitManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(FitManager.KEY_COURSE_URL, server.getCourseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void planPageShowsTheCourseAndOneRowPerWeek() throws Exception {
        // the extras the "/course/multi" route delivers (MultiCourseActivity.start)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiCourseActivity.class)
                .putExtra("EXTRA_FIT_COURSE_ID", "c_plan_14")
                .putExtra("FROM", "done");
        MultiCourseActivity activity = Robolectric.buildActivity(MultiCourseActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.program_name);
        for (int i = 0; i < 300 && name.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("14-Day Plan", name.getText().toString());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.container)).getChildCount());
    }
}
