/*
 * Shows one course's detail page: it requests the course through a presenter, fills an exercise
 * list on success, and lets the user download the course resources or go straight to the workout
 * player. onCreate sets up the index tracker and attaches a view to the resource downloader;
 * onViewCreated starts the course request and builds the header animation and both download
 * controls. exerciseExt is the shared state: isValidCourseDetail sets it, and the adapter,
 * downloader, tracker, title text and player launch all read it. Downloader events reach both
 * download controls, and a successful finish starts the player. onDestroy releases the tracker,
 * ad, presenter and downloader.
 */
package daltedex.sevenmins.sport.course.singleCourse

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.daltedex.business.base.BBaseFragment
import com.daltedex.business.bbase
import com.daltedex.business.utils.SharePreUtils
import com.daltedex.fit.bean.FitCourse
import com.daltedex.fit.bean.FitExerciseExt
import com.daltedex.fit.course.bean.CourseDetail

import daltedex.sevenmins.sport.R
import daltedex.sevenmins.sport.SMSettings
import daltedex.sevenmins.sport.course.CourseDetailPresenter
import daltedex.sevenmins.sport.course.ICourseView
import daltedex.sevenmins.sport.course.singleCourse.download.CourseDownloadStateIndexButton
import daltedex.sevenmins.sport.course.singleCourse.download.DownloadProgressHandler
import daltedex.sevenmins.sport.course.singleCourse.download.DownloadStateViewBinder
import daltedex.sevenmins.sport.course.singleCourse.download.IDownloadStateUiController
import daltedex.sevenmins.sport.exercise.WorkoutPlayActivity
import daltedex.sevenmins.sport.helper.RecyclerViewExpandBinder
import daltedex.sevenmins.sport.material.FnMaterial
import daltedex.sevenmins.sport.material.MaterialAdFactory
import daltedex.sevenmins.sport.material.controller.IMaterialController
import daltedex.sevenmins.sport.material.listener.MaterialAdListener
import daltedex.sevenmins.sport.refactoring.common.Analytics
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper
import daltedex.sevenmins.sport.refactoring.common.base.callback.PercentChangeListener
import daltedex.sevenmins.sport.refactoring.common.utils.ToastHelper
import daltedex.sevenmins.sport.refactoring.resource.download.CourseResDownloader
import daltedex.sevenmins.sport.refactoring.module.download.ICourseResDownloadContract
import daltedex.sevenmins.sport.refactoring.presentation.ui.ActivityStackManager
import daltedex.sevenmins.sport.stats.CourseStatsReporter
import daltedex.sevenmins.sport.utils.NetworkUtils
import daltedex.sevenmins.sport.utils.ScreenUtils
import kotlinx.android.synthetic.main.fragment_single_course.*

class SingleCourseFragment : BBaseFragment(), ICourseView<CourseDetail> {

    companion object {

        private const val TAG = "SingleCourseFragment"
        /**
         * Argument keys, written by newInstance and read lazily by mCourseId and mFrom.
         */
        private const val ARG_COURSE_ID = "arg_course_id"
        private const val ARG_FROM = "arg_from"

        /**
         * The id and source travel in the arguments Bundle rather than the constructor, so the
         * fragment framework keeps them when it recreates the fragment.
         */
        fun newInstance(courseId: String, from: String): SingleCourseFragment {

            val bundle = Bundle().apply {
                putString(ARG_COURSE_ID, courseId)
                putString(ARG_FROM, from)
            }
            return SingleCourseFragment().apply {
                arguments = bundle
            }
        }

    }

    // Read once on first access and then cached; it is null when arguments are missing or lack the
    // key, and that null is passed on to the presenter and to every report.
    private val mCourseId by lazy {
        arguments?.getString(ARG_COURSE_ID)
    }

    private val mFrom by lazy {
        arguments?.getString(ARG_FROM)
    }

    // Set in onAttach only when the host activity implements the callback, and cleared in
    // onDetach.
    private var backCallback: OnActionsPageBackCallback? = null
    private var courseDetailPresenter: CourseDetailPresenter? = null

    // Created once by initHeaderAnim; the null check there stops a second binder from being
    // attached to the list.
    private var recyclerViewExpandBinder: RecyclerViewExpandBinder? = null
    /**
     * 下载相关
     */
    private var topDownloadUiHandler: IDownloadStateUiController? = null
    private var bottomDownloadUiHandler: IDownloadStateUiController? = null
    // Built in initTopDownloadUiHandler and handed to the list adapter in updateView, so it must
    // exist before the course result arrives.
    private var topDownloadButton: CourseDownloadStateIndexButton? = null
    // The tracker's index is zero-based and the button's is one-based: a change to index 0 shows 1
    // on the button.
    private var workoutIndexTracker: SingleFragmentPresenter? = null

    /**
     * bannerAd
     */
    private var bannerController: IMaterialController? = null


    /**
     * UI 数据
     */
    private var exerciseExt: FitExerciseExt? = null

    // Configured in onCreate, fed the exercise once the course is valid, and released in
    // onDestroy.
    private val downloadController: ICourseResDownloadContract.IController = CourseResDownloader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        workoutIndexTracker = SingleFragmentPresenter(object : SingleFragmentPresenter.WorkoutIndexListener {
            override fun onWorkoutIndexChanged(index: Int) {
                topDownloadButton?.setWorkoutIndex(index + 1)
            }
        })

        // Both UI controllers are still null until onViewCreated, so the safe calls simply drop
        // any downloader event that arrives before then.
        downloadController.setView(object : ICourseResDownloadContract.IView {

            override fun getContext(): Context? {
                return this@SingleCourseFragment.context
            }

            // The counts are ignored; any count change only switches both controls to their
            // downloading state.
            override fun onResourceCountChanged(curCount: Int, totalCount: Int) {
                topDownloadUiHandler?.showDownloading();
                bottomDownloadUiHandler?.showDownloading()
            }

            override fun onProgressChanged(curBytes: Long, totalBytes: Long) {
                topDownloadUiHandler?.updateProgress(curBytes, totalBytes)
                bottomDownloadUiHandler?.updateProgress(curBytes, totalBytes)
            }

            override fun onDownloadFinished(success: Boolean) {
                topDownloadUiHandler?.showFinished(success)
                bottomDownloadUiHandler?.showFinished(success)
                // Both handlers show the finished state first, then play is launched on success.
                // startToProgramPlay does nothing while exerciseExt is null.
                if (success) {
                    startToProgramPlay()
                }
            }

        })
        // Called after setView so the downloader already has a view to report to.
        downloadController.initialize(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_single_course, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // "auto" marks this first load, and "manual" marks loads started from the retry button.
        CourseStatsReporter.reportLoadStart(mFrom, mCourseId, getCourseType(), "auto")
        // The presenter answers through updateViewWhenFetchCourseSuccess or onRequestCourseError.
        courseDetailPresenter = CourseDetailPresenter(this).also {
            it.requestCourse(mCourseId)
        }
        loadingView.showLoading()
        loadingView.setRetryClickLis(View.OnClickListener {
            Analytics.record("course_detail_retry_click", getCommonUsageParam())
            CourseStatsReporter.reportLoadStart(mFrom, mCourseId, getCourseType(), "manual")
            courseDetailPresenter?.retryRequestCourse(mCourseId)
            // Makes the title transparent again, since onRequestCourseError made it opaque.
            showTitleBg(false)
        })
        HiUsageHelper.preview(FitCourse().apply {
            courseId = mCourseId
            courseType = getCourseType()
        }, mFrom)
        // The layout manager is set only while a context exists; the adapter comes later in
        // updateView.
        context?.run {
            actionList.layoutManager = LinearLayoutManager(this)
        }
        // The title back button logs the course id under "record" and then hands navigation to the
        // host activity.
        title.setLeftBtnClickListener(View.OnClickListener {
            val commonUsageParam = getCommonUsageParam()
            commonUsageParam["record"] = mCourseId
            Analytics.record("Challenge_Back_Click", commonUsageParam)
            backCallback?.onActionsPageBack()
        })
        initHeaderAnim()
        initBottomDownloadUiHandler()
        initTopDownloadUiHandler()
    }

    // A constant 0, used as the course type in every report, usage parameter and preview record.
    private fun getCourseType(): Int {
        return 0
    }

    override fun updateViewWhenFetchCourseSuccess(courseDetail: CourseDetail?) {
        // isValidCourseDetail also stores exerciseExt, and every step below depends on that.
        if (isValidCourseDetail(courseDetail)) {
            CourseStatsReporter.reportLoadResult(mFrom, mCourseId, getCourseType(), true,
                    courseDetailPresenter?.getRequestCost())
            loadingView.showContent()
            updateView()
            downloadController.setExercise(exerciseExt)
            if (downloadController.shouldAutoDownload(activity)) {
                // false marks an automatic start; performStartDownloadClick passes true for a user
                // click.
                downloadController.startDownload(false)
            }
            workoutIndexTracker?.setExercise(exerciseExt)
        } else {
            onRequestCourseError()
        }
    }


    // Reports the failure with the request cost, shows the error state and makes the title fully
    // opaque.
    override fun onRequestCourseError() {
        CourseStatsReporter.reportLoadResult(mFrom, mCourseId, getCourseType(), false,
                courseDetailPresenter?.getRequestCost())
        loadingView.showError()
        showTitleBg(true)
    }

    private fun showTitleBg(show: Boolean) {
        if (show) {
            title.setInnerBgAlpha(1.0f)
        } else {
            title.setInnerBgAlpha(0f)
        }
    }

    private fun updateView() {
        showTitleBg(false)
        context?.run {
            val adapter = ExerciseListAdapter(this, exerciseExt, mFrom)
            // The two start buttons are kept mutually exclusive: startBtn is hidden while the
            // adapter reports its own start button visible, and shown otherwise.
            adapter.setStartButtonVisibleListener { visible ->
                if (visible) {
                    startBtn.visibility = View.GONE
                } else {
                    startBtn.visibility = View.VISIBLE
                }
            }
            adapter.setTopDownloadButton(topDownloadButton)
            actionList.adapter = adapter
            actionList.addOnScrollListener(adapter.getScrollListener())

            /**
             * 广告
             */
            loadAd()
            bbase.usage().record("Workout_Preview_Activity_Create_PV", getCommonUsageParam())
        }
    }

    private fun initHeaderAnim() {
        if (recyclerViewExpandBinder == null) {
            val androidVersion = Build.VERSION.SDK_INT
            // On API 19–22 a separate title bar is shown, starting fully transparent, and its
            // alpha then follows the scroll percent.
            if (19 <= androidVersion && 22 >= androidVersion) {
                titleBarForLowVersion.visibility = View.VISIBLE
                titleBarForLowVersion.alpha = 0f
            }
            // Scroll distance for a full fade: 212dp in pixels minus the title height, e.g. at
            // density 3 it is 636px minus that dimension.
            val translateHeightTarget = ScreenUtils.dp2px(bbase.app(), 212.0f).toFloat() - resources.getDimension(
                R.dimen.sm_auto_translucent_titleView_height)
            // Tracks whether the title text is currently empty, so setTitle runs only when the 0.6
            // threshold is crossed.
            var hasLeftBtnIcon = true
            title.setInnerBgAlpha(0f)
            recyclerViewExpandBinder = RecyclerViewExpandBinder(actionList, translateHeightTarget.toInt())
            recyclerViewExpandBinder?.setOnPercentChangeListener(object : PercentChangeListener<Boolean, Float> {
                override fun onChange(aBoolean: Boolean, percent: Float) {
                    title.setInnerBgAlpha(percent)
                    // For example, percent 0.7 sets the course name and clears the flag, 0.8
                    // changes nothing, and dropping to 0.5 empties the title again.
                    if (percent >= 0.6 && hasLeftBtnIcon) {
                        title.setTitle(exerciseExt?.course?.name)
                        hasLeftBtnIcon = false
                    } else if (percent < 0.6 && !hasLeftBtnIcon) {
                        title.setTitle("")
                        hasLeftBtnIcon = true
                    }

                    titleBarForLowVersion.alpha = percent
                }

            })
        }
    }

    // The container stays hidden until an ad succeeds, and no controller is created while the
    // material is closed.
    private fun loadAd() {
        controlAdView(false)
        val material = FnMaterial.SEVEN_ALL_BANNER
        if (material.isOpen) {
            val adController = MaterialAdFactory.create(material.materialId,
                materialContainer)
            adController.setAdListener(object : MaterialAdListener {
                override fun onAdSuccess(material: Int) {
                    controlAdView(true)
                }

                override fun onAdFailed(adFlag: Int) {
                    controlAdView(false)
                }
            })
            adController.load()
            bannerController = adController
        }
    }


    // The container is shown only when the settings allow ads and an ad has loaded.
    private fun controlAdView(registerAds: Boolean) {
        materialContainer.visibility = if (SMSettings.getInstance().shouldShowAds() && registerAds) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    // Only the first exercise is checked; a null detail or null exercise gives false and leaves
    // exerciseExt null.
    private fun isValidCourseDetail(courseDetail: CourseDetail?): Boolean {
        exerciseExt = courseDetail?.getExerciseAt(0)
        return exerciseExt?.isValid() ?: false
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnActionsPageBackCallback) {
            backCallback = context
        } else {
            bbase.loge("activity must implements OnActionsPageBackLis")
        }
    }

    override fun onDetach() {
        super.onDetach()
        backCallback = null
    }

    // A new map on each call, so callers can add "record" without affecting any other caller.
    private fun getCommonUsageParam(): HashMap<String, Any?> {
        val hashMap = HashMap<String, Any?>()
        hashMap["course_id"] = mCourseId
        hashMap["course_type"] = getCourseType()
        return hashMap
    }

    override fun onDestroy() {
        // Each resource created in onCreate, loadAd or onViewCreated is released here before
        // super.onDestroy.
        workoutIndexTracker?.release()
        bannerController?.destroy()
        courseDetailPresenter?.destroy()
        downloadController.release()
        bbase.hades().finish(FnMaterial.SEVEN_ALL_BANNER.materialId)
        super.onDestroy()
    }

    private fun initBottomDownloadUiHandler() {
        // The floating idle view either starts the download or, if the resources are ready, opens
        // the player.
        view_float_download_idle.setOnClickListener(View.OnClickListener {
            performStartDownloadClick()
            HiUsageHelper.trackSingleCourseStart(HiUsageHelper.SingleCoursePreClickType.bottom)
        })
        // The binder switches between the idle and progress views, and the handler fills the hint
        // text and bar.
        bottomDownloadUiHandler = DownloadStateViewBinder(view_float_download_idle, view_float_download_progress,
            CustomDownloadProgressHandler(tv_float_download_hint, pb_float_download_res))
    }

    private fun initTopDownloadUiHandler() {
        context?.run {
            topDownloadButton = CourseDownloadStateIndexButton(this)
            // viewIdle and the other views come from the button and may be null, hence the safe
            // calls.
            topDownloadButton?.run {
                viewIdle?.setOnClickListener {
                    performStartDownloadClick()
                    HiUsageHelper.trackSingleCourseStart(HiUsageHelper.SingleCoursePreClickType.top)
                }
                topDownloadUiHandler = DownloadStateViewBinder(viewIdle, viewDownloading, CustomDownloadProgressHandler(tvDownloading, pbDownloading))
            }
        }

    }

    // Writes the byte counts as formatted sizes, e.g. "5.00 MB / 20.00 MB", and the percent as an
    // integer: 5MB of 20MB gives 0.25 × 100 = 25.
    inner class CustomDownloadProgressHandler(tv: TextView?, pb: ProgressBar?) : DownloadProgressHandler {

        var tv: TextView? = null
        private var progressBar: ProgressBar? = null

        init {
            this.tv = tv
            this.progressBar = pb
        }

        override fun progressChange(curByte: Long, totalByte: Long) {
            val format = String.format("%s / %s", Formatter.formatFileSize(this@SingleCourseFragment.context, curByte),
                    Formatter.formatFileSize(this@SingleCourseFragment.context, totalByte))
            tv?.setText(format)
            val progress: Int = (((curByte * 1.0f / totalByte) * 100).toInt())
            progressBar?.setProgress(progress)
        }
    }

    // The shared handler for both start controls: ready resources open the player at once;
    // otherwise it needs a network connection and switches both controls to downloading before the
    // downloader reports anything.
    fun performStartDownloadClick() {
        if (downloadController.isResourceReady()) {
            /**
             * 已经下载完成
             */
            startToProgramPlay()
        } else {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastHelper.show(R.string.no_network)
                return
            }
            topDownloadUiHandler?.showDownloading()
            bottomDownloadUiHandler?.showDownloading()
            downloadController.startDownload(true)
        }
    }

    // Does nothing until exerciseExt is set; it stores the start time in preferences, opens the
    // player at subCourseIndex (0 when absent) with CLEAR_TOP, then finishes the host activity.
    private fun startToProgramPlay() {
        if (exerciseExt != null) {
            SharePreUtils.getInstance().putLong("PROGRAM_START_TIME", System.currentTimeMillis())
            val intent = WorkoutPlayActivity.createIntent(activity, exerciseExt, exerciseExt?.subCourseIndex ?: 0, mFrom)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            ActivityStackManager.getInstance().finishActivity(activity)
        }
    }

    // For the host to call on its own back action; it logs the same parameters as the title back
    // button under a different event name.
    fun recordBackBtnClick() {
        val commonUsageParam = getCommonUsageParam()
        commonUsageParam["record"] = mCourseId
        Analytics.record("single_course_back_click", commonUsageParam)
    }

    // The host activity must implement this; onAttach only logs an error when it does not.
    interface OnActionsPageBackCallback {
        fun onActionsPageBack()
    }


}
