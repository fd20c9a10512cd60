/*
 * Stores habit reminders (SMReminder) and per-day completion records (SMAchievement) in the shared
 * LiteOrm database, and keeps per-habit day counters in shared preferences. Almost every operation
 * is a Flowable built with LATEST backpressure that does its database work on the IO scheduler and
 * delivers results on the UI scheduler, so nothing runs until it is subscribed. The two listing
 * queries first seed the default reminders once through initHabitData, under a class-wide lock,
 * and save a blank record for today for any habit that lacks one. Most writes reschedule alarms
 * through updateAlert and post CommonEvent.habitChanged. queryAchievementsByName recounts the
 * counters that the complete methods increment.
 */
package daltedex.sevenmins.sport.presenter

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModel
import android.util.Log
import com.daltedex.business.bbase
import com.daltedex.business.utils.SharePreUtils
import com.litesuits.orm.db.assit.QueryBuilder
import daltedex.sevenmins.sport.bean.Reminder
import daltedex.sevenmins.sport.database.SMDataHelper
import daltedex.sevenmins.sport.database.reminder.SMReminder
import daltedex.sevenmins.sport.event.CommonEvent
import daltedex.sevenmins.sport.model.SMAchievement
import daltedex.sevenmins.sport.notification.ReminderNotifier
import daltedex.sevenmins.sport.ui.calendar.Util
import daltedex.sevenmins.sport.utils.SchedulerProvider
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import org.greenrobot.eventbus.EventBus
import java.util.Calendar
import java.util.concurrent.locks.ReentrantLock

class HabitViewModel : ViewModel() {
    /**
     * One LiteOrm handle from the SMDataHelper singleton is used by every instance method; the
     * companion functions fetch the same singleton directly.
     */
    private val db = SMDataHelper.getInstance().liteOrm
    private val scheduler: SchedulerProvider = SchedulerProvider.getInstance()

    /**
     * The name is bound as a LIKE pattern, so '%' and '_' in it act as wildcards. Rows come newest
     * first by _id, and a null query result is sent as an empty list.
     */
    @SuppressLint("CheckResult")
    fun queryRemindersByName(name: String): Flowable<List<SMReminder>> {
        return Flowable.create(FlowableOnSubscribe<List<SMReminder>> {
            val qb = QueryBuilder<SMReminder>(SMReminder::class.java)
                    .where("p_id LIKE ?", name).appendOrderDescBy("_id")
            var reminders = db.query(qb)
            if (reminders == null) reminders = ArrayList()
            it.onNext(reminders)
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    /**
     * Returns one pair per distinct habit name: today's record plus the first reminder met for
     * that name. With sortById the newest reminder wins; otherwise the earliest noticeTime wins.
     * For example, reminders HABIT_A at 08:00, HABIT_A at 20:00 and HABIT_B, with only HABIT_B
     * done today, give [(new A record, A at 08:00), (B record, B)]. A blank A record is saved as a
     * side effect.
     */
    @SuppressLint("CheckResult")
    fun queryRemindersByTime(sortById: Boolean = false): Flowable<List<Pair<SMAchievement, SMReminder>>> {
        return Flowable.create(FlowableOnSubscribe<List<Pair<SMAchievement, SMReminder>>> {

            val res = mutableListOf<Pair<SMAchievement, SMReminder>>()

            // queryLock belongs to the companion and is shared by every instance. This method and
            // queryAllRemindersByTime therefore seed defaults and create today's records one at a
            // time.
            queryLock.lock()
            try {
                initHabitData()

                val calendar = Calendar.getInstance()
                val currTime = calendar.timeInMillis
                // dateTime opens the window used for today's records. Every day filter in this
                // class spans dateTime up to dateTime + 86400000 ms (24 hours), with the upper end
                // excluded.
                val dateTime = Util.getEraseCalendar(currTime)
                        .timeInMillis

                val qb = QueryBuilder<SMReminder>(SMReminder::class.java)
                        .where("p_id LIKE ?", "HABIT_%")
                if (sortById) {
                    qb.appendOrderDescBy("_id")
                } else {
                    qb.appendOrderAscBy("noticeTime")
                }
                // A null from the query counts as no reminders, which skips the achievement lookup
                // and emits an empty list.
                val course_reminders = db.query(qb) ?: ArrayList()
                Log.d(logTag, "queryRemindersByTime, course_reminders.size=${course_reminders.size}")
                if (course_reminders.isNotEmpty()) {
                    // completeTime ascending matters here: indexOf below returns the first match,
                    // so each habit is paired with its earliest record inside the window.
                    val qb1 = QueryBuilder<SMAchievement>(SMAchievement::class.java)
                            .where("p_id LIKE ? And completeTime >= ? And completeTime < ?",
                                    "HABIT_%", dateTime, dateTime + 86400000L)
                            .appendOrderAscBy("completeTime")
                    val achievements = db.query(qb1) ?: ArrayList()
                    val completeNames = achievements.map { it.getP_id() }
                    val contains = mutableListOf<String>()
                    course_reminders.forEach {
                        val name = it.p_id
                        var ace: SMAchievement? = null
                        if (completeNames.contains(it.getP_id())) {
                            // 已存在
                            ace = achievements[completeNames.indexOf(it.getP_id())]
                        }
                        // contains holds names already emitted. A second reminder with the same
                        // p_id is only logged, which keeps the result at one pair per habit.
                        if (!contains.contains(name)) {
                            if (ace == null) {
                                // 选择自动添加了一条当日的完成记录
                                ace = SMAchievement(name, Reminder.getType(name), currTime, false, false)
                                db.save(ace)
                                logAce("queryRemindersByTime 获取当天", ace)
                            }
                            res.add(Pair(ace, it))
                            contains.add(name)
                            Log.d(logTag, "queryRemindersByTime, reminder=$it | achieve=$ace")
                        } else {
                            Log.d(logTag, "queryRemindersByTime, list has contained it[ $name ]")
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                queryLock.unlock()
            }

            it.onNext(res)
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    /**
     * Same steps as queryRemindersByTime, but every reminder of a habit is kept under that habit's
     * one record. Sorted by noticeTime, reminders A at 08:00, B at 09:00 and A at 20:00 give [(A
     * record, [A at 08:00, A at 20:00]), (B record, [B at 09:00])].
     */
    @SuppressLint("CheckResult")
    fun queryAllRemindersByTime(sortById: Boolean = false): Flowable<List<Pair<SMAchievement, MutableList<SMReminder>>>> {
        return Flowable.create(FlowableOnSubscribe<List<Pair<SMAchievement, MutableList<SMReminder>>>> {

            var res = mutableListOf<Pair<SMAchievement, MutableList<SMReminder>>>()

            queryLock.lock()
            try {
                initHabitData()

                val calendar = Calendar.getInstance()
                val currTime = calendar.timeInMillis
                val dateTime = Util.getEraseCalendar(currTime)
                        .timeInMillis

                val qb = QueryBuilder<SMReminder>(SMReminder::class.java)
                        .where("p_id LIKE ?", "HABIT_%")
                if (sortById) {
                    qb.appendOrderDescBy("_id")
                } else {
                    qb.appendOrderAscBy("noticeTime")
                }
                val course_reminders = db.query(qb) ?: ArrayList()
                Log.d(logTag, "queryAllRemindersByTime, course_reminders.size=${course_reminders.size}")
                if (course_reminders.isNotEmpty()) {
                    val qb1 = QueryBuilder<SMAchievement>(SMAchievement::class.java)
                            .where("p_id LIKE ? And completeTime >= ? And completeTime < ?",
                                    "HABIT_%", dateTime, dateTime + 86400000L)
                            .appendOrderAscBy("completeTime")
                    val achievements = db.query(qb1) ?: ArrayList()
                    val completeNames = achievements.map { it.getP_id() }
                    // mutableMapOf keeps insertion order, so the emitted groups follow the order
                    // of each name's first reminder.
                    val contains = mutableMapOf<String, Pair<SMAchievement, MutableList<SMReminder>>>()
                    course_reminders.forEach {
                        val name = it.p_id
                        var ace: SMAchievement? = null
                        if (completeNames.contains(it.getP_id())) {
                            // 已存在
                            ace = achievements[completeNames.indexOf(it.getP_id())]
                        }
                        if (!contains.containsKey(name)) {
                            if (ace == null) {
                                // 选择自动添加了一条当日的完成记录
                                ace = SMAchievement(name, Reminder.getType(name), currTime, false, false)
                                db.save(ace)
                            }
                            contains[name] = Pair(ace, mutableListOf<SMReminder>(it))
                            Log.d(logTag, "queryAllRemindersByTime, reminder=$it | achieve=$ace")
                        } else {
                            // This branch runs only for names already in the map, so the stored
                            // list gains the reminder in place. The record first chosen for the
                            // name is kept.
                            val list = contains[name]?.second ?: ArrayList()
                            list.add(it)
                            val ace = contains[name]!!.first
                            contains[name] = Pair(ace, list)
                            Log.d(logTag, "queryAllRemindersByTime, list has contained it[ $name ]")
                        }
                    }
                    // res is replaced only when reminders exist. Otherwise the empty list created
                    // above is emitted.
                    res = contains.values.toList() as MutableList<Pair<SMAchievement, MutableList<SMReminder>>>
                }

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                queryLock.unlock()
            }

            it.onNext(res)
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    /**
     * The reminder is saved first, then its alarm is cancelled and set again only if isOpen. The
     * emitted value is whatever save returns, and habitChanged is posted after it.
     */
    @SuppressLint("CheckResult")
    fun addReminder(reminder: SMReminder): Flowable<Long> {
        return Flowable.create(FlowableOnSubscribe<Long> { emitter ->
            val res = db.save(reminder)
            updateAlert(reminder, reminder.isOpen)
            emitter.onNext(res)
            EventBus.getDefault().post(CommonEvent.habitChanged)
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }


    /**
     * Same order as addReminder, but it emits the Int returned by update.
     */
    @SuppressLint("CheckResult")
    fun updateReminder(reminder: SMReminder): Flowable<Int> {
        return Flowable.create(FlowableOnSubscribe<Int> { emitter ->
            val res = db.update(reminder)
            updateAlert(reminder, reminder.isOpen)
            emitter.onNext(res)
            EventBus.getDefault().post(CommonEvent.habitChanged)
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    /**
     * Finds every reminder matching the name pattern. Each one gets isOpen set to enable, is
     * written back and has its alarm refreshed. One habitChanged is posted for the whole batch,
     * and the same list is emitted afterwards. With no matches nothing is written, but the event
     * is still posted.
     */
    fun toggleAllReminderByName(name: String, enable: Boolean): Flowable<List<SMReminder>> {

        return Flowable.create(FlowableOnSubscribe<List<SMReminder>> {
            val qb = QueryBuilder<SMReminder>(SMReminder::class.java)
                    .where("p_id LIKE ?", name).appendOrderDescBy("_id")
            var reminders = db.query(qb)
            if (reminders == null) reminders = ArrayList()
            it.onNext(reminders)
        }, BackpressureStrategy.LATEST)
                .flatMap {
                    for (reminder in it) {
                        reminder.isOpen = enable
                        db.update(reminder)
                        updateAlert(reminder, reminder.isOpen)
                    }
                    EventBus.getDefault().post(CommonEvent.habitChanged)
                    Flowable.just(it)
                }
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())

    }

    /**
     * Passing false to updateAlert only cancels the alarm, so a deleted reminder gets no new one
     * scheduled.
     */
    fun deleteReminder(reminder: SMReminder): Flowable<Int> {
        return Flowable.create(FlowableOnSubscribe<Int> { emitter ->
            val res = db.delete(reminder)
            updateAlert(reminder, false)
            emitter.onNext(res)
            EventBus.getDefault().post(CommonEvent.habitChanged)
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    /**
     * Removes all reminders matching the pattern in one batch delete, then cancels each alarm. It
     * emits true and posts habitChanged even when nothing matched.
     */
    @SuppressLint("CheckResult")
    fun deleteAllReminders(name: String): Flowable<Boolean> {
        return Flowable.create(FlowableOnSubscribe<Boolean> { emitter ->
            val qb = QueryBuilder<SMReminder>(SMReminder::class.java)
                    .where("p_id LIKE ?", name).appendOrderDescBy("_id")
            val reminders = db.query(qb)

            if (!reminders.isEmpty()) {
                db.delete(reminders)
                for (it in reminders)
                    updateAlert(it, false)
            }

            emitter.onNext(true)
            EventBus.getDefault().post(CommonEvent.habitChanged)

        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    /**
     * Always cancels first and schedules only when isOpen, so one call both refreshes an open
     * reminder and clears a closed one. Delete paths pass false to get the cancel alone.
     */
    private fun updateAlert(reminder: SMReminder, isOpen: Boolean) {
        ReminderNotifier.cancelReminder(bbase.app(), reminder)
        if (isOpen) {
            ReminderNotifier.scheduleReminder(bbase.app(), reminder)
        }
    }


    /**
     * Loads every record of the habit, newest first, and emits all of them, complete or not. Only
     * records for which isLogicalComplete is true feed the counters. Util.getSerialDays and
     * Util.getCountDays turn those times into runs and run lengths. The current streak is the last
     * run length, the longest is the largest and the total is the number of complete records. All
     * three preference values are overwritten.
     */
    fun queryAchievementsByName(name: String): Flowable<List<SMAchievement>> {
        return Flowable.create(FlowableOnSubscribe<List<SMAchievement>> {
            val qb = QueryBuilder<SMAchievement>(SMAchievement::class.java)
                    .where("p_id LIKE ?", name)
                    .appendOrderDescBy("completeTime")
            val achivements = db.query(qb) ?: ArrayList()

            val completeTimes: MutableList<Long> = ArrayList()
            achivements.forEachIndexed { _, achievement ->
                if (achievement.isLogicalComplete()) {
                    completeTimes.add(achievement.completeTime)
                }
            }
            val serialDays = Util.getSerialDays(completeTimes)
            val countDays = Util.getCountDays(serialDays)
            // currentDays and lastPair both come from the last entries, so they describe the same
            // run. An empty history makes both null, which sets the streak to 0 in the else
            // branch.
            var currentDays = countDays.lastOrNull()
            val lastPair = serialDays.lastOrNull()
            // A running streak counts only while its last day (lastPair.second) is today's
            // midnight or the midnight one calendar day either side, so one day either side
            // passes whatever the day's length; any other gap resets currentDays to 0.
            if (currentDays != null && lastPair != null) {
                // 是否为当天或者昨天完成
                val nowCal = Util.getEraseCalendar(System.currentTimeMillis())
                val nowTime = nowCal.timeInMillis
                // A missing end time becomes 0. That can never equal any of the three day starts,
                // so the streak drops to 0.
                val lastTime = lastPair.second ?: 0L
                nowCal.add(Calendar.DATE, -1)
                val yesterdayTime = nowCal.timeInMillis
                nowCal.add(Calendar.DATE, 2)
                val tomorrowTime = nowCal.timeInMillis
                currentDays = if (lastTime == nowTime || lastTime == yesterdayTime || lastTime == tomorrowTime) currentDays else 0
            } else {
                currentDays = 0
            }

            // The total counts records, not distinct days, so two complete records on one date add
            // 2.
            val totalDays = completeTimes.size
            // maxOrNull() is null for an empty list, which is stored as 0.
            val longestDays = countDays.maxOrNull()
            // This overwrites whatever updateTotalDays(name) built up by increments, bringing the
            // counter back in line with the stored records.
            updateTotalDays(name, totalDays)
            updateLongestDays(name, longestDays ?: 0)
            updateCurrentDays(name, currentDays)
            it.onNext(achivements)
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }


    /**
     * The window runs from the first of last month up to the last day of next month. Changing the
     * month before setting the date avoids end-of-month clamping. For example, from March 31: last
     * becomes Feb 28 or 29, then Feb 1. Next becomes May 31, then May 1, then April 30. The upper
     * bound is exclusive at the time of day getTodayCalendar supplies.
     */
    fun queryAchievementsByNameIn3Month(name: String): Flowable<List<SMAchievement>> {
        return Flowable.create(FlowableOnSubscribe<List<SMAchievement>> {
            val lastCalendar = Util.getTodayCalendar()
            lastCalendar.add(Calendar.MONTH, -1)
            lastCalendar.set(Calendar.DATE, 1)
            val nextCalendar = Util.getTodayCalendar()
            nextCalendar.add(Calendar.MONTH, 1 + 1)
            nextCalendar.set(Calendar.DATE, 1)
            nextCalendar.add(Calendar.DATE, -1)
            Log.d(logTag, "lastCalendar=$lastCalendar, nextCalendar=$nextCalendar")
            val qb = QueryBuilder<SMAchievement>(SMAchievement::class.java)
                    .where("p_id LIKE ? And completeTime >= ? And completeTime < ?",
                            name, lastCalendar.timeInMillis, nextCalendar.timeInMillis)
                    .appendOrderDescBy("completeTime")
            val achivements = db.query(qb)
            it.onNext(achivements ?: ArrayList())
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }


    /**
     * With Sunday as the first day of the week, the lower bound is 23:59:59 on the Saturday before
     * this week's Sunday. The upper bound is 00:00:00 on next week's Sunday. For example, on
     * Wednesday the 10th, with Sunday the 7th, the range is Saturday 6th 23:59:59 up to Sunday
     * 14th 00:00:00. Milliseconds are not reset and keep the value from getTodayCalendar. Rows
     * come newest first by _id.
     */
    fun queryAchievementsByNameInWeek(name: String): Flowable<List<SMAchievement>> {
        return Flowable.create(FlowableOnSubscribe<List<SMAchievement>> {
            val lastCalendar = Util.getTodayCalendar()
            lastCalendar.setFirstDayOfWeek(Calendar.SUNDAY)
            lastCalendar.set(Calendar.DAY_OF_WEEK, lastCalendar.firstDayOfWeek)
            lastCalendar.add(Calendar.DATE, -1)
            lastCalendar.set(Calendar.HOUR_OF_DAY, 23)
            lastCalendar.set(Calendar.MINUTE, 59)
            lastCalendar.set(Calendar.SECOND, 59)
            val nextCalendar = Util.getTodayCalendar()
            nextCalendar.setFirstDayOfWeek(Calendar.SUNDAY)
            nextCalendar.add(Calendar.DATE, 7)
            // nextCalendar has already moved 7 days ahead, so setting the weekday to Sunday lands
            // on the Sunday of the following week. lastCalendar.firstDayOfWeek is Sunday, the same
            // as nextCalendar's.
            nextCalendar.set(Calendar.DAY_OF_WEEK, lastCalendar.firstDayOfWeek)
            nextCalendar.set(Calendar.HOUR_OF_DAY, 0)
            nextCalendar.set(Calendar.MINUTE, 0)
            nextCalendar.set(Calendar.SECOND, 0)
            Log.d(logTag, "lastCalendar=$lastCalendar, nextCalendar=$nextCalendar")
            val qb = QueryBuilder<SMAchievement>(SMAchievement::class.java)
                    .where("p_id LIKE ? And completeTime >= ? And completeTime < ?",
                            name, lastCalendar.timeInMillis, nextCalendar.timeInMillis)
                    .appendOrderDescBy("_id")
            val achivements = db.query(qb)
            it.onNext(achivements ?: ArrayList())
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    /**
     * Driven by records, not reminders. Each habit record in the day around currTime is paired
     * with the earliest open reminder of that habit whose noticeTime falls in the same window, or
     * with null if there is none. A reminder with no record that day does not appear.
     */
    fun queryAchievementsByTime(currTime: Long): Flowable<List<Pair<SMAchievement, SMReminder?>>> {
        return Flowable.create(FlowableOnSubscribe<List<Pair<SMAchievement, SMReminder?>>> {
            val res = mutableListOf<Pair<SMAchievement, SMReminder?>>()
            val dateTime = Util.getEraseCalendar(currTime)
                    .timeInMillis

            val qb1 = QueryBuilder<SMReminder>(SMReminder::class.java)
                    .where("p_id LIKE ?" + " And isOpen = ?" +
                            " And noticeTime >= ?" + " And noticeTime < ?",
                            "HABIT_%", true,
                            dateTime, dateTime + 86400000L)
                    .appendOrderAscBy("noticeTime")
            val reminders = db.query(qb1) ?: ArrayList()

            val contains = mutableMapOf<String, SMReminder>()
            reminders.forEach {
                val p_id = it.p_id
                // Reminders arrive by ascending noticeTime, so keeping only the first per p_id
                // keeps the earliest one that day.
                if (!contains.containsKey(p_id)) {
                    contains[p_id] = it
                }
            }

            // achievements
            val qb = QueryBuilder<SMAchievement>(SMAchievement::class.java)
                    .where("p_id LIKE ?" + " And completeTime >= ?" + " And completeTime < ?",
                            "HABIT_%", dateTime, dateTime + 86400000L)
                    .appendOrderAscBy("completeTime")
            val achievements = db.query(qb) ?: ArrayList()
            achievements.forEach {
                if (contains.containsKey(it.p_id)) {
                    res.add(Pair(it, contains[it.p_id]))
                    Log.d(logTag, "queryAchievementsByTime, achieve=$it | reminder=${contains[it.p_id]}")
                } else {
                    res.add(Pair(it, null))
                    Log.d(logTag, "queryAchievementsByTime, list not contained reminder, it=$it")
                }
            }
            it.onNext(res)
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    /**
     * Uses the current instant as the day to look up.
     */
    fun queryAchievementsByTime(): Flowable<List<Pair<SMAchievement, SMReminder?>>> {
        val calendar = Calendar.getInstance()
        return queryAchievementsByTime(calendar.timeInMillis)
    }

    /**
     * Emits the newest record (highest _id) in the 24 hours after Util.getEraseTime(timeInMillis).
     * When there is none it completes without a value, so subscribers get only onComplete.
     */
    fun queryAchievement(name: String, timeInMillis: Long): Flowable<SMAchievement> {
        return Flowable.create(FlowableOnSubscribe<SMAchievement> {
            val dateTime = Util.getEraseTime(timeInMillis)
            val qb = QueryBuilder<SMAchievement>(SMAchievement::class.java)
                    .where("p_id LIKE ?" + " And completeTime >= ?" + " And completeTime < ?", name, dateTime, dateTime + 86400000L)
                    .appendOrderDescBy("_id")
            val achivements = db.query(qb)
            if (!achivements.isEmpty()) {
                it.onNext(achivements[0])
            } else {
                it.onComplete()
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    /**
     * Like queryAchievement, but a missing record is created and saved blank with completeTime set
     * to timeInMillis itself, not the window start. This stream always emits one record, which the
     * complete methods below depend on.
     */
    fun queryAchievementNoExistSave(name: String, timeInMillis: Long): Flowable<SMAchievement> {
        return Flowable.create(FlowableOnSubscribe<SMAchievement> {
            val dateTime = Util.getEraseTime(timeInMillis)
            var qb = QueryBuilder<SMAchievement>(SMAchievement::class.java)
                    .where("p_id LIKE ?" + " And completeTime >= ?" + " And completeTime < ?", name, dateTime, dateTime + 86400000L)
                    .appendOrderDescBy("_id")
            val achivements = db.query(qb)
            if (!achivements.isEmpty()) {
                it.onNext(achivements[0])
            } else {
                // 选择自动添加了一条当日的完成记录
                val ace = SMAchievement(name, Reminder.getType(name), timeInMillis, false, false)
                db.save(ace)
                logAce("queryAchievementNoExistSave 获取当天", ace)
                it.onNext(ace)
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    /**
     * Saves the record, emits the value save returns and posts habitChanged.
     */
    fun newAchievement(achievement: SMAchievement): Flowable<Long> {
        return Flowable.create(FlowableOnSubscribe<Long> { emitter ->
            val res = db.save(achievement)
            logAce("newAchievement 获取当天", achievement)
            emitter.onNext(res)
            EventBus.getDefault().post(CommonEvent.habitChanged)
            Log.d(logTag, "newAchievement, ${achievement.toString()}")
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    fun newAchievement(name: String, type: String, completeTime: Long, isComplete: Boolean, isLaterComplete: Boolean): Flowable<Long> {
        return newAchievement(SMAchievement(name, type, completeTime, isComplete, isLaterComplete))
    }


    /**
     * A null type from Reminder.getType is stored as an empty string.
     */
    fun initAchievement(name: String, completeTime: Long): Flowable<Long> {
        val type = Reminder.getType(name)
        return newAchievement(name, type ?: "", completeTime, false, false)
    }

    /**
     * Gets or creates the record for the day of completeTime, marks it complete with that exact
     * time and writes it back. It then adds one to the stored total. The increment happens on
     * every call, even for a record that was already complete, until queryAchievementsByName
     * recounts.
     */
    fun completeAchievement(name: String, completeTime: Long): Flowable<SMAchievement> {
        return queryAchievementNoExistSave(name, completeTime)
                .flatMap {
                    it.isComplete = true
                    it.setCompleteTime(completeTime)
                    db.update(it)
                    updateTotalDays(name)
                    EventBus.getDefault().post(CommonEvent.habitChanged)
                    Log.d(logTag, "completeAchievement, ${it}")
                    Flowable.just(it)
                }
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    /**
     * After completing, it moves the reminder's noticeTime to its nextalarm value, writes the
     * reminder and refreshes its alarm. So two habitChanged events reach subscribers: one from the
     * inner completeAchievement and one here.
     */
    fun completeAchievement(item: SMReminder, completeTime: Long): Flowable<SMAchievement> {
        val name = item.p_id
        return completeAchievement(name, completeTime)
                .flatMap {
                    item.noticeTime = item.nextalarm
                    db.update(item)
                    updateAlert(item, item.isOpen)
                    EventBus.getDefault().post(CommonEvent.habitChanged)
                    Flowable.just(it)
                }
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    /**
     * Marks each given record complete at completeTime and increments the total once per record.
     * The whole list is then written in one batch update, whose result is emitted.
     */
    fun completeAchievement(achievements: List<SMAchievement>, completeTime: Long): Flowable<Int> {
        return Flowable.create(FlowableOnSubscribe<Int> { emitter ->
            achievements.forEach {
                it.isComplete = true
                it.completeTime = completeTime
                val name = it.getP_id()
                updateTotalDays(name)
            }
            val res = db.update(achievements)
            emitter.onNext(res)
            EventBus.getDefault().post(CommonEvent.habitChanged)
            Log.d(logTag, "completeAchievement, $res")
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    /**
     * Clears isComplete and sets isLaterComplete on the day's record, creating it if missing. The
     * stored total is still incremented by one.
     */
    fun laterCompleteAchievement(name: String, laterCompleteTime: Long): Flowable<SMAchievement> {
        return queryAchievementNoExistSave(name, laterCompleteTime)
                .flatMap {
                    it.isComplete = false
                    it.isLaterComplete = true
                    db.update(it)
                    updateTotalDays(name)
                    EventBus.getDefault().post(CommonEvent.habitChanged)
                    Log.d(logTag, "laterCompleteAchievement, ${it}")
                    Flowable.just(it)
                }
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    /**
     * Writes the record as given, with no counter change, emits the update result and posts
     * habitChanged.
     */
    fun updateAchievement(achievement: SMAchievement): Flowable<Int> {
        return Flowable.create(FlowableOnSubscribe<Int> { emitter ->
            val res = db.update(achievement)
            emitter.onNext(res)
            EventBus.getDefault().post(CommonEvent.habitChanged)
            Log.d(logTag, "updateAchievement, ${achievement.toString()}")
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
    }

    fun logAce(tag: String, ace: SMAchievement) {
    }

    /**
     * Counters live under the habit name plus a fixed suffix, and a key never written reads as 0.
     * The same applies to the two getters below.
     */
    fun getTotalDays(name: String): Int {
        return SharePreUtils.getInstance().getInt(name + totalDaysSuffix, 0);
    }

    fun getLongestDays(name: String): Int {
        return SharePreUtils.getInstance().getInt(name + longestDaysSuffix, 0);
    }

    fun getCurrentDays(name: String): Int {
        return SharePreUtils.getInstance().getInt(name + currentDaysSuffix, 0);
    }

    /**
     * Read, add one, write back. A stored 4 becomes 5, and a missing key becomes 1.
     */
    fun updateTotalDays(name: String) {
        val allName = name + totalDaysSuffix
        val days = getTotalDays(name) + 1
        SharePreUtils.getInstance().putInt(allName, days)
        Log.d(logTag, "updateTotalDays[$name], days++=$days")
    }

    /**
     * Sets the total outright. queryAchievementsByName uses this overload with its recount.
     */
    fun updateTotalDays(name: String, days: Int) {
        SharePreUtils.getInstance().putInt(name + totalDaysSuffix, days)
        Log.d(logTag, "updateTotalDays[$name], days=$days")
    }

    fun updateLongestDays(name: String, days: Int) {
        SharePreUtils.getInstance().putInt(name + longestDaysSuffix, days);
        Log.d(logTag, "updateLongestDays[$name], days=$days")
    }

    fun updateCurrentDays(name: String, days: Int) {
        SharePreUtils.getInstance().putInt(name + currentDaysSuffix, days);
        Log.d(logTag, "updateCurrentDays[$name], days=$days")
    }


    @Synchronized
    private fun initHabitData() {
        val pref = SharePreUtils.getInstance()
        val key = "NEED_INIT_HABIT_LIST"
        if (pref.getBoolean(key, true)) {
            pref.putBoolean(key, false)

            // 默认添加提醒
            val reminders = Reminder.DEFAULT_HABITS
            reminders.forEach {
                // Only hour and minute are set, so each default's first noticeTime is today at
                // that time, with seconds and milliseconds carried over from now.
                val calendar = Calendar.getInstance()
                        .apply {
                            set(Calendar.HOUR_OF_DAY, it.hour)
                            set(Calendar.MINUTE, it.minutes)
                        }
                // Default reminders are saved, then their alarms are set through updateAlert.
                val reminder = SMReminder(it.name, calendar.timeInMillis, true)
                        .apply {
                            controlAllWeek(true)
                        }
                db.save(reminder)

                // 通知
                updateAlert(reminder, true)
            }
        }
    }

    companion object {
        /**
         * Log tag shared by instance and companion code.
         */
        private val logTag = HabitViewModel::class.java.simpleName

        /**
         * Suffixes appended to a habit name to form its three preference keys, such as name +
         * "_TOTAL_DAYS".
         */
        private const val totalDaysSuffix = "_TOTAL_DAYS"
        private const val longestDaysSuffix = "_LONGEST_DAYS"
        private const val currentDaysSuffix = "_CURRENT_DAYS"

        /**
         * Held by the companion so the lock is the same object for every HabitViewModel.
         */
        private val queryLock = ReentrantLock()

        /**
         * Convenience form that always posts habitChanged.
         */
        fun initAchievementSync(name: String, completeTime: Long) {
            initAchievementSync(name, completeTime, true)
        }

        /**
         * Runs on the caller's thread with no Flowable. It saves a blank record for the day of
         * completeTime only when none exists, so repeated calls create at most one. The record
         * keeps completeTime itself rather than the window start. habitChanged is posted whenever
         * notifyChange is true, whether or not anything was saved.
         */
        fun initAchievementSync(name: String, completeTime: Long, notifyChange: Boolean) {
            val achievement = SMAchievement(name, Reminder.getType(name), completeTime, false, false)
            val nextCurrTime = Util.getEraseTime(completeTime)
            val qb = QueryBuilder<SMAchievement>(SMAchievement::class.java)
                    .where("p_id LIKE ?" + " And completeTime >= ?" + " And completeTime< ?", name, nextCurrTime, nextCurrTime + 86400000L)
                    .appendOrderDescBy("_id")
            val achivements = SMDataHelper.getInstance().liteOrm.query(qb) ?: ArrayList()
            if (achivements.isEmpty()) {
                // 没有则添加
                SMDataHelper.getInstance().liteOrm.save(achievement)
                logAce("initAchievementSync", achievement)
            }
            if (notifyChange) {
                EventBus.getDefault().post(CommonEvent.habitChanged)
            }
            Log.d(logTag, "initAchievementSync, $achievement, isNew=${achivements.isEmpty()}")
        }

        fun logAce(tag: String, ace: SMAchievement) {
        }

        /**
         * Synchronous lookup of the newest record (highest _id) within the 24 hours after
         * Util.getEraseTime(timeInMillis). It returns null when there is none.
         */
        fun queryAchievementSync(name: String, timeInMillis: Long): SMAchievement? {
            // achievements
            val nextCurrTime = Util.getEraseTime(timeInMillis)
            val qb = QueryBuilder<SMAchievement>(SMAchievement::class.java)
                    .where("p_id LIKE ? And completeTime >= ? And completeTime < ?", name, nextCurrTime, nextCurrTime + 86400000L)
                    .appendOrderDescBy("_id")
            val achievements = SMDataHelper.getInstance().liteOrm.query(qb)
            return if (achievements.isNotEmpty()) achievements.firstOrNull() else null
        }

        /**
         * groupBy on p_id yields one row per distinct habit name, in ascending name order. Only
         * the names are returned, and a null query result becomes an empty list.
         */
        fun queryRemindersIdSync(): List<String> {
            var qb = QueryBuilder<SMReminder>(SMReminder::class.java)
                    .where("p_id LIKE ?", "HABIT_%")
                    .groupBy("p_id")
                    .appendOrderAscBy("p_id")
            val course_reminders = SMDataHelper.getInstance().liteOrm.query(qb)
            return course_reminders?.map { it.p_id } ?: ArrayList()
        }
    }

}
