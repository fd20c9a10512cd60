/*
 * Shows the completion calendar, streak counts and alarm list for the single habit whose reminder
 * id arrives in the launching intent. onCreate wires the calendar view, month navigation and alarm
 * adapter, and onResume reloads alarms and calendar data. The calendar's selection and load
 * callbacks recompute todayNotComplete and isInLastTwoDays, which both set the finish button's
 * enabled state and choose the view-model call finishReminder makes. Every Rx subscription goes
 * into one CompositeDisposable that is disposed in onDestroy, and a receiver for date and time
 * changes resets the calendar's current date.
 */
package daltedex.sevenmins.sport.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.util.Log
import com.daltedex.business.bbase
import daltedex.sevenmins.sport.AppViewModels
import daltedex.sevenmins.sport.R
import daltedex.sevenmins.sport.adapter.CalenderAlarmAdapter
import daltedex.sevenmins.sport.bbase.UsageParams
import daltedex.sevenmins.sport.database.SMDataHelper
import daltedex.sevenmins.sport.database.reminder.SMReminder
import daltedex.sevenmins.sport.model.SMAchievement
import daltedex.sevenmins.sport.presenter.HabitViewModel
import daltedex.sevenmins.sport.ui.calendar.edit.ECalendar
import daltedex.sevenmins.sport.ui.calendar.edit.EditCalendarView
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_calender.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CalenderActivity : BaseActivity(), EditCalendarView.OnDateSelectedListener<SMAchievement>
        , EditCalendarView.OnDataLoadedListener<SMAchievement> {

    override fun getLayoutId(): Int = R.layout.activity_calender
    override fun getToolbarType(): SmToolbarType = SmToolbarType.NORMAL_BACK

    /**
     * Set once from the intent extra in onCreate; it keys every view-model query, the calendar's
     * model id and any new reminder.
     */
    private lateinit var reminderId: String
    private lateinit var adapter: CalenderAlarmAdapter
    private lateinit var viewModel: HabitViewModel
    private lateinit var receiver: SystemTimeChangeReceiver
    private lateinit var monthEn: Array<String>

    /**
     * Guards onDataLoaded so the calendar range is set only on the first non-empty load; the
     * time-change receiver clears it so the range is rebuilt.
     */
    private var isConfigCalendarRange = false;
    private val disposable: CompositeDisposable = CompositeDisposable()
    /**
     * Both flags start true and are overwritten by updateFinishBtnState; finishReminder reads them
     * to pick the completion call and the usage event.
     */
    private var todayNotComplete = true;
    private var isInLastTwoDays = true;

    companion object {
        private val TAG = CalenderActivity::class.java.simpleName
        private val simpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        private const val EXTRA_REMINDER_ID = "EXTRA_REMINDER_ID"

        /**
         * A null context starts nothing; otherwise the activity opens with a right-in, left-out
         * animation and the reminder id as an extra.
         */
        fun start(context: Context?, reminderId: String) {
            if (context != null) {
                val intent = Intent(context, CalenderActivity::class.java)
                intent.putExtra(EXTRA_REMINDER_ID, reminderId)
                val options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_right_in, R.anim.activity_left_out)
                ActivityCompat.startActivity(context, intent, options.toBundle())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertion throws if the extra is absent, so callers must go through start.
        reminderId = intent.getStringExtra(EXTRA_REMINDER_ID)!!
        if (reminderId.isBlank()) {
            finish()
        }
        try {
            // The reminder id is lowercased before the resource lookup; a missing resource is
            // caught and the activity is finished.
            setTitle(SMDataHelper.getStringResource(reminderId.toLowerCase()))
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
            finish()
        }
        viewModel = ViewModelProviders.of(this, AppViewModels.viewModelFactory()).get(HabitViewModel::class.java)
        monthEn = resources.getStringArray(R.array.month_en)
        initReceiver()

        editCalendarView.setViewModel(viewModel)
        editCalendarView.setModelId(reminderId)
        // Sets the header label from the calendar's initial year and month before any scroll.
        updateMonthYear(editCalendarView.curYear,editCalendarView.curMonth)
        mLastMonthLl.setOnClickListener {
            editCalendarView.scrollToPreviousMonth(true)
        }

        mNextMonthLl.setOnClickListener {
            editCalendarView.scrollToNextMonth(true)
        }

        editCalendarView.setOnMonthChangeListener { year, month, _ ->
            updateMonthYear(year, month)
        }

        editCalendarView.setOnDateSelectedListener(this)
        editCalendarView.setOnDataLoadedListener(this)
        finishBtn.setOnClickListener {
            finishReminder()
        }

        // The first lambda handles taps: isAdd opens the create screen for a new alarm, and
        // otherwise a non-null item is edited; the second lambda handles the on/off toggle.
        adapter = CalenderAlarmAdapter({ item, position, isAdd ->
                if (isAdd) {
                    addAlarm()
                    bbase.usage().record("HABIT_CALENDER_ALARM_ADD_CLICK", UsageParams.baseParams())
                } else {
                    if (item != null) {
                        editAlarm(item, position)
                        bbase.usage().record("HABIT_CALENDER_ALARM_EDIT_CLICK", UsageParams.baseParams())
                    }
                }
        }, { item, position, isChecked ->
            if (item != null) {
                controlAlarm(item, position, isChecked)
                bbase.usage().record("HABIT_CALENDER_ALARM_TOGGLE_CLICK", mapOf(
                        "toggle" to isChecked,
                        "title" to item.p_id,
                        "time" to simpleDateFormat.format(item.noticeTime),
                        "week" to item.weekToString()))
            }
        })
        recyclerView.adapter = adapter
        // Nested scrolling is turned off so the list scrolls together with the page around it.
        recyclerView.isNestedScrollingEnabled = false
        bbase.usage().record("HABIT_CALENDER_DETAIL_PAGE_SHOWN")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so alarms added or edited in CreateHabitActivity appear on return.
        queryAlarms()
        editCalendarView.reloadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
        // Pairs with the registerReceiver call in initReceiver, which onCreate always reaches
        // before any return.
        unregisterReceiver(receiver)
    }

    private fun initReceiver() {
        receiver = SystemTimeChangeReceiver()
        val filter = IntentFilter()
        // Date and time changes both move what counts as today, so the calendar's current date has
        // to be reset.
        filter.addAction(Intent.ACTION_DATE_CHANGED)
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        registerReceiver(receiver, filter)
    }

    private fun share() {

    }

    private fun finishReminder() {
        if (todayNotComplete) {
            bbase.usage().record("HABIT_CALENDER_FINISH_CLICK", UsageParams.baseParams())
        } else if (isInLastTwoDays) {
            bbase.usage().record("HABIT_CALENDER_LATER_FINISH_CLICK", UsageParams.baseParams())
        }

        // The completion is stored for the clicked day, not for the current day.
        val currentCalendar = editCalendarView.getCurrentClickedCalendar()
        val completeFlowable = when {
            // When neither flag is set, the else branch uses the same call as a pending today.
            todayNotComplete -> viewModel.completeAchievement(reminderId, currentCalendar.getTimeInMillis())
            isInLastTwoDays -> viewModel.laterCompleteAchievement(reminderId, currentCalendar.getTimeInMillis())
            else -> viewModel.completeAchievement(reminderId, currentCalendar.getTimeInMillis())
        }
        // On success the calendar reloads, which fires onDataLoaded and refreshes the counters;
        // the button is then disabled to block a second completion.
        disposable.add(completeFlowable.subscribe { result ->
            Log.d(TAG, "finishReminder: $result")
            editCalendarView?.reloadData()
            finishBtn.isEnabled = false
        })
    }

    private fun queryAlarms() {
        disposable.add(viewModel.queryRemindersByName(reminderId).subscribe { result ->
            adapter.setReminders(result)
        })
    }

    private fun editAlarm(item: SMReminder, position: Int) {
        CreateHabitActivity.startWithReminder(this, item, 2)
    }

    private fun controlAlarm(item: SMReminder, position: Int, isChecked: Boolean) {
        Log.d(TAG, "controlAlarm, item=$item, position=$position")
        // The item is changed in memory before the update is saved, and the row is redrawn only
        // after the update emits.
        item.setOpen(isChecked)
        disposable.add(viewModel.updateReminder(item).subscribe {
            adapter.refreshItem(item, position)
        })
    }

    private fun addAlarm() {
        Log.d(TAG, "addAlarm, reminderId=$reminderId")
        // The new reminder starts at the current time and is open.
        CreateHabitActivity.startWithReminder(this, SMReminder(reminderId, Calendar.getInstance().timeInMillis, true),
                1)
    }

    private fun updateMonthYear(year : Int, month : Int) {

        // month is 1-based here, so month 3 reads monthEn[2]; a month of 0 would go out of range.
        mCurrentMonthTv?.text = "${monthEn[month - 1]} $year"
    }

    private fun updateTopDetail() {
        // The three counts are read synchronously from the view model and also sent as one usage
        // event.
        val total = viewModel.getTotalDays(reminderId)
        val longest = viewModel.getLongestDays(reminderId)
        val current = viewModel.getCurrentDays(reminderId)
        totalTextView?.text = total.toString()
        longestTextView?.text = longest.toString()
        currentTextView?.text = current.toString()
        bbase.usage().record("HABIT_CALENDER_DETAIL", mapOf(
                "total" to total,
                "longest" to longest,
                "current" to current))
    }

    /**
     * As an inner class it can reach the activity's fields; it clears the range flag so the next
     * data load sets the range again.
     */
    inner class SystemTimeChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            isConfigCalendarRange = false
            editCalendarView?.resetCurrentDate()
        }
    }

    /**
     * Only clicks update the button, and returning true accepts every selection.
     */
    override fun onDateSelected(calendar: ECalendar<SMAchievement>?, isSelect: Boolean, isClick: Boolean): Boolean {
        if (isClick) {
            updateFinishBtnState(calendar);
        }
        return true
    }

    override fun onDataLoaded(dataSet: MutableList<SMAchievement>, selectedCalendar: ECalendar<SMAchievement>?) {
        // The button state is recomputed first, from the selection the calendar kept after its
        // reload.
        updateFinishBtnState(selectedCalendar)
        // 用第一条打卡记录的日期设置日历范围
        if (!isConfigCalendarRange && !dataSet.isEmpty()) {
            isConfigCalendarRange = true;
            val firstDay = Calendar.getInstance()
            firstDay.timeInMillis = dataSet[0].completeTime
            // Calendar.MONTH is 0-based, so a first record in March gives 2 + 1 = 3, which matches
            // the 1-based months used by updateMonthYear.
            editCalendarView?.setRange(firstDay.get(Calendar.YEAR), firstDay.get(Calendar.MONTH) + 1)
        }
        updateTopDetail()
    }

    private fun updateFinishBtnState(calendar: ECalendar<SMAchievement>?) {
        if (calendar != null) {
            // True only when the selected day is the current day and it either has no record or
            // its record is not complete.
            todayNotComplete = calendar.isCurrentDay && (calendar.data?.isComplete?.not() ?: true)
            // The window is 2 * 24 * 3600 * 1000 = 172,800,000 ms, which fits in an Int. A day
            // selected one day back differs by 86,400,000 and passes; the current day differs by 0
            // and fails the strict greater-than.
            isInLastTwoDays = (editCalendarView.currentCalendar.timeInMillis - calendar.timeInMillis <= 2 * 24 * 3600 * 1000)
                    && editCalendarView.currentCalendar.timeInMillis > calendar.timeInMillis

            // A logically complete day always disables the button, whatever the two flags say.
            if (calendar.data?.isLogicalComplete() == true) {
                finishBtn.isEnabled = false
            } else {
                // Days the calendar view rejects for reminders stay disabled; otherwise the button
                // is enabled for a pending today or a day within the last two.
                finishBtn.isEnabled = if (editCalendarView.canClickReminder(calendar)) {
                    todayNotComplete || isInLastTwoDays
                } else {
                    false
                }
            }
            Log.d(TAG, "updateFinishBtnState, selectCalendar=$calendar, bindData=${calendar.data.toString()}, today=${editCalendarView.currentCalendar}, todayNotComplete=$todayNotComplete, isInLastTwoDays=$isInLastTwoDays")
        }
    }
}
