/*
 * Checks that the app has scheduled AliveJobService as its first pending job. It then runs one job
 * tick by hand and expects it to start StepCounterService and mark the job finished. JobParameters
 * has no public constructor, so jobParameters allocates one through sun.misc.Unsafe, which runs no
 * constructor and leaves every field at its default.
 */
package daltedex.sevenmins.sport.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.daltedex.coostep.service.stepservice.StepCounterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
public class AliveJobServiceTest {

    /** The parameters the system hands a job; their constructor is hidden. */
    private static JobParameters jobParameters() throws Exception {
        // theUnsafe is a private static field, so reading it needs setAccessible; field.get(null)
        // then returns the shared Unsafe.
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return (JobParameters) ((Unsafe) field.get(null)).allocateInstance(JobParameters.class);
    }

    @Test
    public void theTickTheAppSchedulesRestartsTheStepServiceWhenItIsNotAlive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Only index 0 is checked. Another job scheduled first fails here, and an empty list
        // throws IndexOutOfBoundsException.
        assertEquals(AliveJobService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());

        AliveJobService service = Robolectric.setupService(AliveJobService.class);
        // Drops the services started while the app and the service were set up, so the next
        // started service can only come from onStartJob.
        shadowOf(app).clearStartedServices();
        // onStartJob must return true, meaning the work goes on after the call. The idle() after
        // it runs the posted work, which must both start the step service and finish the job.
        assertTrue(service.onStartJob(jobParameters()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(StepCounterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}
