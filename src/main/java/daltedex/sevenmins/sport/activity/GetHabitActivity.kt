/*
 * Shows a full-screen habit dialog for the reminder id passed in the intent, in one of two layouts
 * picked by an intent flag. In the default layout the dialog closes when the user taps the
 * background or close button, presses back, or a five-second timer fires. In the alarm layout it
 * loads the stored reminders for that id, lets the user toggle the alarm and pick a time, and on
 * OK either updates the chosen reminder or adds a new one through HabitViewModel. Each close path
 * ends in finishAfterTransitionIfNeeded, which posts CommonEvent.habitCompleted first, and every
 * Rx subscription goes into one CompositeDisposable that is disposed in onDestroy.
 */
package daltedex.sevenmins.sport.activity

import android.app.TimePickerDialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.daltedex.business.bbase

import daltedex.sevenmins.sport.R
import daltedex.sevenmins.sport.ViewModelInjector
import daltedex.sevenmins.sport.bean.Reminder
import daltedex.sevenmins.sport.database.SMDataHelper
import daltedex.sevenmins.sport.database.reminder.SMReminder
import daltedex.sevenmins.sport.event.CommonEvent
import daltedex.sevenmins.sport.presenter.HabitViewModel
import daltedex.sevenmins.sport.utils.TimeUtils
import daltedex.sevenmins.sport.utils.ViewUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Flowable

import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class GetHabitActivity : SMBaseActivity() {
    private lateinit var viewModel: HabitViewModel
    private lateinit var reminderId: String

    /**
     * The stored reminder that OK updates. It stays null when the query found nothing, and in that
     * case OK adds a new reminder instead.
     */
    private var targetReminder: SMReminder? = null
    private val disposable = CompositeDisposable()
    /**
     * The time the alarm layout shows and OK saves. It starts as now, is replaced by the loaded
     * reminder's notice time, and is replaced again by each time-picker choice.
     */
    private var currRemindTimeMillis: Long = System.currentTimeMillis()

    override fun getLayoutId(): Int {
        return R.layout.activity_get_habit
    }

    override fun getStatusBarMode(): StatusBarMode {
        return SMBaseActivity.StatusBarMode.TRANSPARENT_STATUS
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        viewModel = ViewModelProviders.of(this, ViewModelInjector.provideViewModelFactory())
                .get(HabitViewModel::class.java)

        // A missing extra becomes an empty id. onCreate keeps running after the finish request
        // below.
        reminderId = intent?.getStringExtra(EXTRA_REMINDER_ID) ?: ""
        if (reminderId.isEmpty()) {
            finishAfterTransitionIfNeeded()
        }

        // Choose Layout
        val enableAlarmUi = intent?.getBooleanExtra(EXTRA_ENABLE_ALARM_UI, false) ?: false
        // Exactly one container is visible, and the default layout is used when the flag is
        // absent.
        val defaultContainer = findViewById<ConstraintLayout>(R.id.defaultContainer)
        defaultContainer?.visibility = if (enableAlarmUi) View.GONE else View.VISIBLE
        val alarmContainer = findViewById<ConstraintLayout>(R.id.alarmContainer)
        alarmContainer?.visibility = if (enableAlarmUi) View.VISIBLE else View.GONE

        // The views of both layouts are filled. Any failure to resolve the image or string for
        // this id is only printed, and setup continues.
        try {
            findViewById<ImageView>(R.id.icon)!!.setImageResource(
                    Reminder.getHabitImgId(reminderId)
            )
            findViewById<TextView>(R.id.dialogTitleView)!!.text =
                    SMDataHelper.getStringResource(reminderId.toLowerCase())

            findViewById<ImageView>(R.id.iconByAlarm)!!.setImageResource(
                    Reminder.getHabitImgId(reminderId)
            )
            findViewById<TextView>(R.id.dialogTitleViewByAlarm)!!.text =
                    SMDataHelper.getStringResource(reminderId.toLowerCase())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (!enableAlarmUi) {
            findViewById<ConstraintLayout>(R.id.root)!!.setOnClickListener {
                bbase.usage().record("GET_HABIT_CLOSE", recordInfo)
                finishAfterTransitionIfNeeded()
            }
            findViewById<ImageView>(R.id.closeBtn)!!.setOnClickListener {
                bbase.usage().record("GET_HABIT_CLOSE", recordInfo)
                finishAfterTransitionIfNeeded()
            }
            autoFinish()
        } else {
            loadAlarmTimeData()
            // The toggle starts selected, so pressing OK without touching it saves the reminder as
            // open.
            findViewById<ImageView>(R.id.alarmIconRight)!!.isSelected = true
            findViewById<ImageView>(R.id.alarmIconRight)!!.setOnClickListener {
                val isSelected = !findViewById<ImageView>(R.id.alarmIconRight)!!.isSelected
                findViewById<ImageView>(R.id.alarmIconRight)!!.isSelected =
                        isSelected
                // recordInfo builds a new map on each read, so adding isSelected here does not
                // carry over into other events.
                val info = recordInfo
                info.put("isSelected", isSelected)
                bbase.usage().record("GET_HABIT_TOGGLE_ALARM", info)
            }

            findViewById<TextView>(R.id.alarmDescription)!!.setOnClickListener {
                bbase.usage().record("GET_HABIT_SET_ALARM", recordInfo)
                showTimeDialog()
            }

            findViewById<TextView>(R.id.alarmOkBtn)!!.setOnClickListener {
                bbase.usage().record("GET_HABIT_CLOSE", recordInfo)
                processAlarmOk()
            }
        }

        // Show BEAM Animation
        ViewUtils.setScaledImage(findViewById<ImageView>(R.id.dialogBeamBg), R.drawable.get_habit_dialog_light_beam_bg, 640f, 640f)
        ViewUtils.startAnimation(findViewById<ImageView>(R.id.dialogBeamBg), 7000)

        bbase.usage().record("Get_Habit_Activity_PV_V2", recordInfo)
    }

    private fun loadAlarmTimeData() {
        // Runs once from onCreate and only fills targetReminder, currRemindTimeMillis and the time
        // label.
        disposable.add(
                viewModel.queryRemindersByName(reminderId).subscribe {
                    // For a built-in habit, prefer the stored reminder whose hour and minute match
                    // the enum's default. For example, a default of 7:30 with stored times
                    // formatted "07:00" and "07:30" picks the second, because "07".toInt() is 7.
                    if (Reminder.DEFAULT_HABITS.map { it.name }.contains(reminderId)) {
                        Reminder.valueOf(reminderId).apply {
                            for (reminder in it) {
                                val list = TimeUtils.formatTime(reminder.noticeTime,
                                        SMReminder.getDateFormatHourMin()).split(":")
                                if (list.size >= 2
                                        && hour == list[0].toInt()
                                        && minutes == list[1].toInt()) {
                                    targetReminder = reminder
                                    break
                                }
                            }
                        }
                    }

                    // Falls back to the first result when nothing matched. The assignment only
                    // happens while targetReminder is still null.
                    if (null == targetReminder && it.isNotEmpty()) {
                        targetReminder = it[0]
                    }

                    // With no stored reminder, the current time is shown and later saved.
                    currRemindTimeMillis =
                            targetReminder?.noticeTime ?: Calendar.getInstance().timeInMillis
                    findViewById<TextView>(R.id.alarmDescription)?.text =
                            TimeUtils.formatTime(currRemindTimeMillis,
                                    SMReminder.getDateFormatHourMin())
                    Log.d(TAG, "loadAlarmTimeData, noticeTime=" +
                            TimeUtils.formatTime(currRemindTimeMillis,
                                    SMReminder.getDateFormatFull()))
                }
        )
    }

    /**
     * Reads the toggle state when OK is pressed, so the last toggle before OK wins.
     */
    private fun processAlarmOk() {
        Log.d(TAG, "processAlarmOk, noticeTime=" +
                TimeUtils.formatTime(currRemindTimeMillis,
                        SMReminder.getDateFormatFull()) +
                ", isSelected=" + findViewById<ImageView>(R.id.alarmIconRight)!!.isSelected)
        targetReminder?.let {
            it.isOpen = findViewById<ImageView>(R.id.alarmIconRight)!!.isSelected
            // Open the current reminder if all week days were closed.
            if (it.isOpen && it.isAllWeekDisable()) {
                it.controlAllWeek(true)
            }
            // The time is set after the week-day check, so an update always carries the latest
            // picked or loaded time.
            it.setNoticeTime(currRemindTimeMillis)
            // Finishing waits until the update stream emits, so the dialog stays open until the
            // save reports back.
            disposable.add(
                    viewModel.updateReminder(it).subscribe {
                        finishAfterTransitionIfNeeded()
                    }
            )
        } ?: let {
            // With no matching reminder, a new one is created from this id, the current time and
            // the toggle state.
            disposable.add(
                    viewModel.addReminder(
                            SMReminder(reminderId, currRemindTimeMillis,
                                    findViewById<ImageView>(R.id.alarmIconRight)!!.isSelected)
                    ).subscribe {
                        finishAfterTransitionIfNeeded()
                    }
            )
        }
    }

    private fun showTimeDialog() {
        // The picker opens at the hour and minute of the current reminder time.
        val c = Calendar.getInstance().apply {
            timeInMillis = currRemindTimeMillis
        }
        // A pick builds a time on today's date with seconds set to zero, so choosing 21:15 gives
        // today at 21:15:00 whatever date the loaded reminder had.
        TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { _, hour, minute ->
            val m = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
            }
            currRemindTimeMillis = m.timeInMillis
            findViewById<TextView>(R.id.alarmDescription)?.text =
                    TimeUtils.formatTime(currRemindTimeMillis,
                            SMReminder.getDateFormatHourMin())
            Log.d(TAG, "showTimeDialog.pick, noticeTime=" +
                    TimeUtils.formatTime(currRemindTimeMillis,
                            SMReminder.getDateFormatFull()))
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
        Log.d(TAG, "showTimeDialog.show")
    }

    /**
     * Flowable.timer emits once after five seconds on a background scheduler, so finishing is
     * posted back to the UI thread. The error path finishes as well, so the dialog never stays
     * open because the timer failed.
     */
    private fun autoFinish() {
        disposable.add(
                Flowable.timer(5L, TimeUnit.SECONDS).subscribe(
                        { runOnUiThread { finishAfterTransitionIfNeeded() } },
                        { runOnUiThread { finishAfterTransitionIfNeeded() } }))
    }

    override fun onDestroy() {
        super.onDestroy()
        ViewUtils.cancelAnimation(findViewById<ImageView>(R.id.dialogBeamBg))
        // Disposing here cancels a pending timer or database callback, so none of them touch the
        // activity after it is destroyed.
        disposable.dispose()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        bbase.usage().record("GET_HABIT_CLOSE", recordInfo)
        // Back goes through the same finish override as the other close paths.
        finishAfterTransitionIfNeeded()
    }

    override fun finishAfterTransitionIfNeeded() {
        // Posted on every close route: the buttons, back, the timer and OK.
        EventBus.getDefault().post(CommonEvent.habitCompleted)
        super.finishAfterTransitionIfNeeded()
    }

    /**
     * Each read returns a new mutable map with the same two tags.
     */
    private val recordInfo: MutableMap<String, Any>
        get() = mutableMapOf("from" to "tab", "type" to "before")

    companion object {
        private const val EXTRA_REMINDER_ID = "EXTRA_REMINDER_ID"
        private const val EXTRA_ENABLE_ALARM_UI = "EXTRA_ENABLE_ALARM_UI"
        private val TAG = GetHabitActivity::class.java.simpleName

        // Does nothing for a null context. Leaving enableAlarmUi at its default opens the default
        // auto-closing layout.
        fun start(context: Context?, reminderId: String, enableAlarmUi: Boolean = false) {
            context?.let {
                val intent = Intent(it,
                        GetHabitActivity::class.java ).apply {
                    putExtra(EXTRA_REMINDER_ID, reminderId)
                    putExtra(EXTRA_ENABLE_ALARM_UI, enableAlarmUi)
                }
                ActivityCompat.startActivity(it, intent,
                        ActivityOptionsCompat.makeBasic().toBundle())
                Log.d(TAG, "start, reminderId=" + reminderId + ", enableAlarmUi=" + enableAlarmUi)
            }
        }
    }
}
