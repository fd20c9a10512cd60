/*
 * Header view for a workout screen that shows a habit-completion card, a totals header or a guide
 * badge in its place, and an operational banner. After inflation, the host must call initViewModel
 * with its fragment: it makes the view a lifecycle observer, obtains the HabitViewModel and runs
 * the first habit query, which would fail on the uninitialized lateinit if it ran earlier.
 * ON_CREATE registers the view with EventBus, so CommonEvent broadcasts refresh the BMI, habits or
 * banner; ON_DESTROY unregisters it and disposes pending queries. Clicks are forwarded to the
 * optional Callback, if one is set.
 */
package daltedex.sevenmins.sport.ui

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v4.app.Fragment
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.daltedex.business.bbase

import daltedex.sevenmins.sport.R
import daltedex.sevenmins.sport.AppViewModels
import daltedex.sevenmins.sport.event.CommonEvent
import daltedex.sevenmins.sport.operation.OperationConfig
import daltedex.sevenmins.sport.operation.ui.HabitOperationHeaderView
import daltedex.sevenmins.sport.presenter.HabitViewModel
import daltedex.sevenmins.sport.view.TotalHeaderView

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.abs_layout_habit_header.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.Pair

class HabitHeaderView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr), LifecycleObserver {

    companion object {
        private val TAG = HabitHeaderView::class.java.simpleName
        const val KG = "KG"
        const val LB = "LB"
    }

    var callback: Callback? = null
    var config: OperationConfig? = null
    /**
     * Set by updateData; while false, updateBmi does nothing.
     */
    var enableHeaderData = true

    /**
     * Holds the habit query subscription; once onDestroy disposes it, RxJava disposes anything
     * added later straight away.
     */
    private val compositeDisposable = CompositeDisposable()

    init {
        LinearLayout.inflate(context, R.layout.abs_layout_habit_header, this)
        findViewById<FrameLayout>(R.id.habitContainer)
                ?.setOnClickListener { bbase.usage().record("HEADER_HABIT_CLICK"); callback?.onHabitClick() }
        findViewById<SectionProgressBar>(R.id.habitProgress)?.setLevelValues(0, 100)

        findViewById<View>(R.id.view_user_guide_top)?.setOnClickListener {
            bbase.usage().record("New_Badge_Click", "new")
            callback?.onHeaderGuideClick()
        }
        // Both start hidden; updateData decides which one appears.
        controlViewVisible(view_user_guide_top, false)
        controlViewVisible(totalHeaderView, false)

        totalHeaderView.setStepClickListener {
            callback?.onRecordStepClick()
        }

        findViewById<HabitOperationHeaderView>(R.id.operationalContainer)
                ?.setOnOperationClickListener(object : HabitOperationHeaderView.OperationClickListener {
                    override fun onClick(str: String?) {
                        callback?.onOperationalClick(str)
                    }
                })
    }

    private lateinit var habitViewModel: HabitViewModel

    fun initViewModel(fragment: Fragment) {
        fragment.lifecycle.addObserver(this)
        // The ViewModel is scoped to the fragment, so other users of the same fragment and factory
        // get the same instance.
        habitViewModel = ViewModelProviders.of(fragment, AppViewModels.ViewModelFactoryHolder.factory()).get(HabitViewModel::class.java)
        operationalContainer?.refresh()
        queryHabit()
    }

    /**
     * True refreshes and shows the totals header and hides the guide badge; false shows the guide
     * badge but leaves the totals header's visibility as it was.
     */
    fun updateData(showHeaderData: Boolean) {
        enableHeaderData = showHeaderData
        if (enableHeaderData) {
            bbase.usage().record("Workout_Overall_Show", "new")
            totalHeaderView.updateData()
            controlViewVisible(totalHeaderView, true)
            controlViewVisible(view_user_guide_top, false)
        } else {
            controlViewVisible(view_user_guide_top, true)
            bbase.usage().record("New_Badge_Show", "new")
        }
    }

    /**
     * A step change always switches to totals mode.
     */
    fun onStepChange() {
        updateData(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        Log.d(TAG, "onCreate")
        EventBus.getDefault().register(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Log.d(TAG, "onDestroy")
        EventBus.getDefault().unregister(this)
        compositeDisposable.dispose()
    }

    /**
     * Delivered on the main thread, so the handlers can update views directly; event values other
     * than these three are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefresh(event: CommonEvent) {
        when (event) {
            CommonEvent.bmiUpdated -> {
                Log.d(TAG, "bmiUpdated")
                updateBmi()
            }
            CommonEvent.habitChanged -> {
                Log.d(TAG, "habitChanged")
                queryHabit()
            }
            CommonEvent.refreshOperational -> {
                Log.d(TAG, "refreshOperational, refreshOperational")
                operationalContainer?.refresh()
            }
            else -> {
            }
        }
    }

    fun updateBmi() {
        // Skipped while in guide mode, since the totals header may not be shown.
        if (enableHeaderData) findViewById<TotalHeaderView>(R.id.totalHeaderView)?.updateBmi()
    }

    private fun controlViewVisible(view: View?, visible: Boolean) {
        // A null view counts as not visible and is never touched; visibility is written only when
        // it differs, and hiding uses GONE.
        val viewVisible = view != null && view.visibility == View.VISIBLE
        if (visible != viewVisible && view != null) {
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Prevents overlapping queries; it is cleared on both success and error, so a failed query
     * does not block later habitChanged events.
     */
    private var isLoadingHabit = false

    private fun queryHabit() {
        if (!isLoadingHabit) {
            isLoadingHabit = true
            compositeDisposable.add(habitViewModel.queryRemindersByTime().subscribe({ list ->
                val reminders = list?.toList() ?: arrayListOf()
                // Each element is a Pair, and its first value decides completion.
                val completedList = reminders.filter { it.first.isLogicalComplete }
                // Integer truncation, for example 2 of 3 completed gives 66.67, shown as 66; with
                // no reminders, progress is 0 rather than a division by zero.
                val progress = if (reminders.isNotEmpty())
                    ((completedList.size.toFloat() / reminders.size) * 100).toInt() else 0
                findViewById<TextView>(R.id.habitPercent)
                        ?.let { it.text = String.format(context.getString(R.string.habit_today_percent), progress, "%") }
                findViewById<SectionProgressBar>(R.id.habitProgress)?.setCurrent(progress)
                // The card shows only while some reminders remain open, so 0 reminders or 3 of 3
                // completed hides it.
                controlViewVisible(findViewById(R.id.habitContainer), reminders.isNotEmpty() && completedList.size != reminders.size)
                isLoadingHabit = false
                bbase.usage().record("MAIN_HABIT_CARD_DETAIL", mapOf(
                        Pair("total", reminders.size),
                        Pair("complete", completedList.size)
                ))
            }, {
                isLoadingHabit = false
            }))
        }
    }

    /**
     * Implemented by the host to handle clicks in the header.
     */
    interface Callback {
        fun onHeaderGuideClick()

        fun onOperationalClick(url: String?)

        fun onRecordStepClick()

        fun onHabitClick()

        fun onDailyCardClick()
    }
}
