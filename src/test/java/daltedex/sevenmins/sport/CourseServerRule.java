package daltedex.sevenmins.sport;

import android.content.Context;

import com.daltedex.business.bbase;
import com.daltedex.fit.FitManager;

import org.junit.rules.ExternalResource;

import java.io.File;

import localserver.CourseServer;

/**
 * Starts the course server stand-in (stubs/localserver) for a test and points the app's course url setting at it.
 */
public class CourseServerRule extends ExternalResource {

    private CourseServer server;

    public CourseServer server() {
        return server;
    }

    @Override
    protected void before() throws Throwable {
        server = CourseServer.start(new File("stubs/localserver/data"), 0);
        bbase.app().getSharedPreferences(FitManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(FitManager.KEY_COURSE_URL, server.getCourseUrl()).commit();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
