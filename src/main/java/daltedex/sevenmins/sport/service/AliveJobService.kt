/*
 * Runs a periodic JobScheduler job that refreshes reminder notifications and restarts the step
 * counter service when its monitor reports it is not alive. onStartJob stores the instance in a
 * static field and posts the job parameters to a handler, which does the work and then calls
 * jobFinished. onStopJob drops any message that has not yet run. Calling schedule registers the
 * job, and isJobServiceAlive reports whether any job has started in this process.
 */
package daltedex.sevenmins.sport.service

import android.annotation.TargetApi
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log

import com.compat.service.start.ServiceLauncher
import com.daltedex.business.bbase
import com.daltedex.coostep.service.keepalive.StepJobMonitor
import com.daltedex.coostep.service.stepservice.StepCounterService

import daltedex.sevenmins.sport.notification.ReminderNotifier
import daltedex.sevenmins.sport.utils.AppState

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class AliveJobService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        keepAliveService = this
        // The parameters travel as msg.obj so the handler can pass them to jobFinished for this
        // run.
        val message = Message.obtain(handler, messageIdTask, params)
        handler.sendMessage(message)
        // Returning true tells the scheduler the work continues until jobFinished is called.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        handler.removeMessages(messageIdTask)
        // Returning true asks the scheduler to reschedule the stopped job.
        return true
    }

    /**
     * The handler is bound to the looper of the thread that constructs the service, so the work
     * below runs there.
     */
    private val handler = Handler(Handler.Callback { msg ->
        if (msg != null) {
            // If app state is not ready, this tick only prepares it and skips the reminder update.
            if (AppState.isReady()) {
                if (bbase.app() != null)
                    ReminderNotifier.update(bbase.app())
            } else {
                AppState.prepare()
            }

            if (!StepJobMonitor.isAlive()) {
                ServiceLauncher.getInstance().start(applicationContext, StepCounterService::class.java)
            } else {
                Log.d(TAG, "step job service is alive")
            }

            // On N and later, jobFinished is called with wantsReschedule true; on earlier versions
            // it is called with false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                jobFinished(msg.obj as JobParameters, true)
            } else {
                jobFinished(msg.obj as JobParameters, false)
            }
        }
        true
    })

    companion object {
        private const val TAG = "KeepAliveService"
        @Volatile
        private var keepAliveService: Service? = null
        private const val messageIdTask = 1
        private const val JOB_ID = 2871
        // 15 × 60 × 1000 = 900000 ms.
        private const val INTERVAL_MS = 15 * 60 * 1000L

        /**
         * Schedules the keep-alive tick every 15 minutes; scheduling again replaces the job.
         */
        @JvmStatic
        fun schedule(context: Context) {
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            scheduler.schedule(JobInfo.Builder(JOB_ID, ComponentName(context, AliveJobService::class.java))
                    .setPeriodic(INTERVAL_MS)
                    .build())
        }

        // Becomes true once onStartJob has run in this process, because nothing here resets the
        // field.
        val isJobServiceAlive: Boolean
            get() = keepAliveService != null
    }
}
