/*
 * Hosts a SingleCourseFragment for one course, reading the course id and source from intent extras
 * and finishing at once if either is missing. With valid extras it attaches to ActivityHelper,
 * adds or reuses the fragment, and registers with EventBus so an exercise-done event closes the
 * screen. Back press and the fragment's back callback both open MainActivity and finish. Every
 * finish also removes the activity from ActivityStackManager.
 */
package daltedex.sevenmins.sport.course.singleCourse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.daltedex.business.bbase
import daltedex.sevenmins.sport.R
import daltedex.sevenmins.sport.activity.BaseActivity
import daltedex.sevenmins.sport.activity.MainActivity
import daltedex.sevenmins.sport.event.CommonEvent
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper
import daltedex.sevenmins.sport.refactoring.domain.logic.ActivityHelper
import daltedex.sevenmins.sport.refactoring.presentation.ui.ActivityStackManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewSingleCourseActivity : BaseActivity(), SingleCourseFragment.OnActionsPageBackCallback {

    override fun getLayoutId() = R.layout.activity_new_single_course
    override fun getToolbarType() = BaseActivity.SmToolbarType.MAIN_PAGE

    private var singleCourseFragment: SingleCourseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe casts turn a missing extra, or one of another type, into null instead of
        // throwing.
        val courseId = intent.extras?.get(ARG_COURSE_ID) as? String
        val from = intent.extras?.get(ARG_FROM) as? String

        // Without both extras no course can be shown, so it logs and finishes without adding the
        // fragment or registering for events.
        if (courseId == null || from == null) {
            bbase.loge(TAG, "arg error")
            finish()
        } else {
            ActivityHelper.attach(this)
            addFragment(courseId, from)
            EventBus.getDefault().register(this)
        }
    }

    private fun addFragment(courseId: String, from: String) {
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up first to avoid stacking a second copy in the container.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        if (fragment == null) {
            singleCourseFragment = SingleCourseFragment.newInstance(courseId, from)
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, singleCourseFragment!!)
                    .commit()
        } else {
            // The cast yields null if the container holds another fragment type, and later calls
            // on singleCourseFragment are then skipped.
            singleCourseFragment = fragment as? SingleCourseFragment
        }
    }

    /**
     * Delivered on the main thread, so finish can be called directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExerciseDone(event: CommonEvent) {
        if (CommonEvent.exerciseDone == event) {
            // When EXERCISE_DONE, exit this activity
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Every finish route, including the argument-error path and the event handler, also drops this
     * activity from ActivityStackManager.
     */
    override fun finish() {
        super.finish()
        ActivityStackManager.getInstance().remove(this)
    }

    /**
     * Leaving always opens MainActivity with -1 and null before finishing.
     */
    private fun exit() {
        MainActivity.launch(this, -1, null)
        finish()
    }

    override fun onActionsPageBack() {
        exit()
    }

    /**
     * Only request code 108 with RESULT_OK triggers the download start and usage tracking; other
     * codes or results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            108 -> {
                if (resultCode == Activity.RESULT_OK) {
                    singleCourseFragment?.performStartDownloadClick()
                    HiUsageHelper.trackSingleCourseStart(HiUsageHelper.SingleCoursePreClickType.action_detail)
                }
            }
        }
    }

    /**
     * Records the back click on the fragment, then takes the same exit route as the fragment's
     * callback; super.onBackPressed is not called.
     */
    override fun onBackPressed() {
        singleCourseFragment?.recordBackBtnClick()
        onActionsPageBack()
    }


    companion object {
        private const val ARG_FROM = "arg_from"
        private const val ARG_COURSE_ID = "arg_course_id"
        private val TAG = NewSingleCourseActivity::class.java.simpleName

        private fun getBaseIntent(context: Context, courseId: String, @HiUsageHelper.UsageSourceDef from: String): Intent {
            return Intent(context, NewSingleCourseActivity::class.java).apply {
                putExtra(ARG_COURSE_ID, courseId)
                putExtra(ARG_FROM, from)
            }
        }

        /**
         * Sets FLAG_ACTIVITY_NEW_TASK so a non-activity context can launch it, whereas
         * startFromNoti leaves the flags unset.
         */
        fun start(context: Context, courseId: String, @HiUsageHelper.UsageSourceDef from: String) {
            val intent = getBaseIntent(context, courseId, from).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }

        fun startFromNoti(context: Context, courseId: String, @HiUsageHelper.UsageSourceDef from: String) {
            val intent = getBaseIntent(context, courseId, from)
            context.startActivity(intent)
        }
    }
}
