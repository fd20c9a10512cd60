/*
 * Exercises the fit course client end to end against a course server started on this machine by
 * the CourseServerRule field, which points the course url preference at it before each test. Each
 * test builds a request through FitManager and hands it to submit. submit polls the main looper
 * until the callback delivers the final response, and the test then checks that response and what
 * the client left in its database and cache. The cases are a remote list that fills the cache and
 * a detail read from it, an unknown course id, and an address where nothing listens.
 */
package com.daltedex.fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.daltedex.business.bbase;
import com.daltedex.fit.bean.FitCourse;
import com.daltedex.fit.bean.FitExerciseExt;
import com.daltedex.fit.course.bean.CourseDetail;
import com.daltedex.fit.course.callback.ResponseCallback;
import com.daltedex.fit.course.request.FitRequest;
import com.daltedex.fit.course.request.FitResponse;
import com.daltedex.fit.course.request.result.ExerciseResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import daltedex.sevenmins.sport.CourseServerRule;
import localserver.CourseServer;

/** The course client against the course server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class FitManagerTest {

    /**
     * JUnit runs this rule's before ahead of each test and its after once the test ends, so every
     * test gets a fresh server and url preference.
     */
    @Rule
    public final CourseServerRule courseServer = new CourseServerRule();

    /** Submits the request and runs the main looper until the final response comes. */
    private static <V> FitResponse<V> submit(FitRequest.Builder<V> builder) throws InterruptedException {
        // A one-slot array, because the anonymous callback can only write through an effectively
        // final local; null means no final response has arrived yet.
        final Object[] result = new Object[1];
        builder.setCallback(new ResponseCallback<V>() {
            @Override
            public void onFitRequestStart() {
            }

            // Step responses are ignored; only the final response ends the wait in submit.
            @Override
            public void onFitStepResponse(FitResponse<V> response) {
            }

            @Override
            public void onFitResponse(FitResponse<V> response) {
                result[0] = response;
            }
        }).build().submit();
        // Polls at most 500 times with a 20 ms sleep each, about 10 s plus idle time. Each pass
        // runs the tasks queued on the main looper, which Robolectric does not run on its own
        // while the test thread sleeps.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The unchecked cast holds because only this callback, typed with V, writes the slot.
        @SuppressWarnings("unchecked")
        FitResponse<V> response = (FitResponse<V>) result[0];
        // A timeout shows up as this assertion failure rather than as a null return.
        assertNotNull("no response", response);
        return response;
    }

    @Test
    public void remoteCoursesAreCachedAndThePlanIsBuiltFromThem() throws Exception {
        // REMOTE mode makes the list come from the server, which isFromCache being false confirms.
        FitResponse<ExerciseResult> list = submit(FitManager.getInstance().newRequest()
                .setRequestMode(FitRequest.RequestMode.REMOTE));
        assertTrue(list.isSuccess());
        assertFalse(list.isFromCache());
        assertEquals(5, list.getData().getCourses().size());
        // The five fetched courses are also stored as FitCourse rows, and the main API cache entry
        // is marked valid.
        assertEquals(5, FitManager.getInstance().getLiteOrm().query(FitCourse.class).size());
        assertTrue(FitManager.getCacheManager().isCacheValid(FitCourseManager.API_MAIN));

        // No mode is set here, and the detail is answered from what the list request just cached,
        // so this part depends on running after the first submit.
        FitResponse<CourseDetail> detail = submit(FitManager.getInstance().newCourseDetailRequest("c_plan_14"));
        assertTrue(detail.isFromCache());
        assertEquals(14, detail.getData().getExerciseExtList().size());
        // Index 1 is the second day of the 14-day plan; its first action must carry the server's
        // duration, rest time and video url.
        FitExerciseExt day2 = detail.getData().getExerciseAt(1);
        assertEquals("s_plan_day2", day2.getSubCourseId());
        assertEquals("a_push_up", day2.getActionAt(0).getActionId());
        assertEquals(31, day2.getActionAt(0).getDuration());
        assertEquals(10, day2.getActionAt(0).getRestDuration());
        // The expected url is derived from the course url by swapping the path, e.g. a url ending
        // in /fit/course/ becomes one ending in /fit/media/a_push_up.mp4 on the same host and
        // port.
        assertEquals(courseServer.server().getCourseUrl().replace("/fit/course/", "/fit/media/a_push_up.mp4"),
                day2.getActionAt(0).getVideoUrl());
    }

    @Test
    public void aCourseTheServerDoesNotKnowFails() throws Exception {
        // REMOTE sends the request to the server, which does not know this id; a failed response
        // carries no data.
        FitResponse<CourseDetail> detail = submit(FitManager.getInstance().newCourseDetailRequest("c_unknown")
                .setRequestMode(FitRequest.RequestMode.REMOTE));
        assertFalse(detail.isSuccess());
        assertNull(detail.getData());
    }

    @Test
    public void noServerGivesAFailureAfterTheRetries() throws Exception {
        // Port 0 takes any free port; the server is started only to learn a url and is then
        // stopped, leaving the url pointing at a freed port.
        CourseServer gone = CourseServer.start(new File("stubs/localserver/data"), 0);
        String goneUrl = gone.getCourseUrl();
        gone.stop();
        // Overwrites the url the rule stored, so this request goes to the stopped server.
        bbase.app().getSharedPreferences(FitManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(FitManager.KEY_COURSE_URL, goneUrl).commit();
        // setRetryTimes(1) keeps the retries, and so the wait in submit, short; the result must be
        // a failure not served from cache.
        FitResponse<ExerciseResult> list = submit(FitManager.getInstance().newRequest()
                .setRequestMode(FitRequest.RequestMode.REMOTE).setRetryTimes(1));
        assertFalse(list.isSuccess());
        assertFalse(list.isFromCache());
    }
}
