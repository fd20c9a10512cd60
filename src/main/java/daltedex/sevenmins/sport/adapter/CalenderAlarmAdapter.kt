/*
 * Shows alarm reminders in a RecyclerView, followed by one trailing add row, and passes row taps
 * and switch changes to the two callbacks given at construction. The adapter keeps its own copy of
 * the list. setReminders replaces the whole copy, and refreshItem swaps one entry and redraws only
 * that row.
 */
package daltedex.sevenmins.sport.adapter

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import daltedex.sevenmins.sport.R
import daltedex.sevenmins.sport.database.reminder.SMReminder

/**
 * The habit's alarms, one row each, followed by an "add" row. A row tap reports (item, position, false),
 * the add row (null, position, true); the switch reports (item, position, checked).
 */
class CalenderAlarmAdapter(private val onClick: (SMReminder?, Int, Boolean) -> Unit,
                           private val onToggle: (SMReminder?, Int, Boolean) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val reminders = ArrayList<SMReminder>()

    fun setReminders(list: List<SMReminder>) {
        reminders.clear()
        reminders.addAll(list)
        notifyDataSetChanged()
    }

    fun refreshItem(item: SMReminder, position: Int) {
        // position must index an existing reminder; the add row's position equals the list size
        // and would throw here.
        reminders[position] = item
        notifyItemChanged(position)
    }

    /**
     * One extra row for the add button, so an empty list still shows one row.
     */
    override fun getItemCount() = reminders.size + 1

    /**
     * With three reminders, positions 0 to 2 are alarms and position 3 is the add row.
     */
    override fun getItemViewType(position: Int) = if (position < reminders.size) TYPE_ALARM else TYPE_ADD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_ALARM) R.layout.item_calender_alarm else R.layout.item_calender_alarm_add
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_ADD) {
            // adapterPosition is read when the tap happens, so a row that moved after binding
            // reports where it is now.
            holder.itemView.setOnClickListener { onClick(null, holder.adapterPosition, true) }
            return
        }
        val item = reminders[position]
        holder.itemView.findViewById<TextView>(R.id.alarm_time)!!.text =
                SMReminder.getDateFormatHourMin().format(item.noticeTime)
        holder.itemView.findViewById<TextView>(R.id.alarm_week)!!.text = item.weekToString()
        val switch = holder.itemView.findViewById<SwitchCompat>(R.id.alarm_switch)!!
        // Clearing the listener first keeps the isChecked change below from firing onToggle for
        // the reminder this recycled row showed before.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = item.isOpen
        switch.setOnCheckedChangeListener { _, checked -> onToggle(item, holder.adapterPosition, checked) }
        holder.itemView.setOnClickListener { onClick(item, holder.adapterPosition, false) }
    }

    companion object {
        private const val TYPE_ALARM = 0
        private const val TYPE_ADD = 1
    }
}
