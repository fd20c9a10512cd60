/*
 * Hosts one month grid and a shared delegate, and limits navigation to the months between a lower
 * bound and the delegate's today. The grid reports taps back to onDayClick, which rebuilds the
 * tapped day, copies its achievement from the grid's complete or uncomplete lists, stores it as
 * the delegate's selection and notifies the date listener. Month moves go through showMonth, which
 * updates the grid and then the month listener. The view model and habit id pass straight to the
 * delegate, which builds the achievement source from them.
 */
package daltedex.sevenmins.sport.ui.calendar.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import daltedex.sevenmins.sport.model.SMAchievement;
import daltedex.sevenmins.sport.presenter.HabitViewModel;

import java.util.List;

/**
 * A habit's calendar: one month at a time, between the month of its first record and the current
 * month, with completed days marked. A day up to today can be selected; today is selected at
 * first.
 */
public class EditCalendarView extends LinearLayout {

    /**
     * Told of a tapped day; onDayClick passes isSelect and isClick as true and ignores the
     * returned value.
     */
    public interface OnDateSelectedListener<T> {
        boolean onDateSelected(ECalendar<T> calendar, boolean isSelect, boolean isClick);
    }

    /**
     * Receives the habit's achievements and the selected day; setOnDataLoadedListener adapts it to
     * the delegate's own listener type.
     */
    public interface OnDataLoadedListener<T> {
        void onDataLoaded(List<T> dataSet, ECalendar<T> selectedCalendar);
    }

    /**
     * Called from showMonth after the grid moves, with the new year and 1-based month.
     */
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month, boolean smoothScroll);
    }

    private final EditCalendarViewDelegate delegate;
    private final RosaEditMonthView monthView;
    /**
     * Lower bound for scrollToPreviousMonth, 1-based; starts at the grid's first month and only
     * setRange moves it.
     */
    private int minYear;
    private int minMonth;
    private OnDateSelectedListener<SMAchievement> dateSelectedListener;
    private OnMonthChangeListener monthChangeListener;

    public EditCalendarView(Context context) {
        this(context, null);
    }

    public EditCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        delegate = new EditCalendarViewDelegate(context);
        monthView = new RosaEditMonthView(context);
        // The grid shares this delegate, so selection and today read the same in both; its taps
        // come back through onDayClick.
        monthView.setup(delegate, this::onDayClick);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        minYear = monthView.getYear();
        minMonth = monthView.getMonth();
    }

    public void setViewModel(HabitViewModel viewModel) {
        delegate.setViewModel(viewModel);
    }

    public void setModelId(String modelId) {
        delegate.setModelId(modelId);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener<SMAchievement> listener) {
        dateSelectedListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setOnDataLoadedListener(final OnDataLoadedListener<SMAchievement> listener) {
        // A null listener clears the delegate's listener; otherwise the raw ECalendar the delegate
        // passes is handed on unchecked as ECalendar<SMAchievement>.
        delegate.achievementsListener = listener == null ? null
                : (achievements, selected) -> listener.onDataLoaded(achievements, selected);
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void reloadData() {
        monthView.refreshData();
    }

    public int getCurYear() {
        return monthView.getYear();
    }

    /** 1-based. */
    public int getCurMonth() {
        return monthView.getMonth();
    }

    /** The first month that can be shown (1-based); later than the current month is ignored. */
    public void setRange(int year, int month) {
        ECalendar today = delegate.getToday();
        // Months compare as year * 12 + month, so a bound one month past today's is rejected and
        // the old bound is kept.
        if (year * 12 + month <= today.getYear() * 12 + today.getMonth()) {
            minYear = year;
            minMonth = month;
        }
    }

    public void scrollToPreviousMonth(boolean smoothScroll) {
        // The month index is year * 12 + (month - 1); for January of year Y it is Y * 12 - 1 = (Y
        // - 1) * 12 + 11, which showMonth turns into month 12 of year Y - 1.
        int index = getCurYear() * 12 + getCurMonth() - 1 - 1;
        if (index >= minYear * 12 + minMonth - 1) {
            showMonth(index, smoothScroll);
        }
    }

    public void scrollToNextMonth(boolean smoothScroll) {
        ECalendar today = delegate.getToday();
        int index = getCurYear() * 12 + getCurMonth() - 1 + 1;
        // The upper bound is the delegate's stored today, which changes only in resetCurrentDate.
        if (index <= today.getYear() * 12 + today.getMonth() - 1) {
            showMonth(index, smoothScroll);
        }
    }

    private void showMonth(int monthIndex, boolean smoothScroll) {
        // Integer division and remainder undo the index: 11 gives year 0, month 12; 12 gives year
        // 1, month 1.
        monthView.setMonth(monthIndex / 12, monthIndex % 12 + 1);
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(getCurYear(), getCurMonth(), smoothScroll);
        }
    }

    /** The selected day with its achievement, if any. */
    @SuppressWarnings("unchecked")
    public ECalendar<SMAchievement> getCurrentClickedCalendar() {
        return delegate.selectedCalendar;
    }

    /** Today. */
    @SuppressWarnings("unchecked")
    public ECalendar<SMAchievement> getCurrentCalendar() {
        return delegate.getToday();
    }

    /** Only days up to today can be completed. */
    public boolean canClickReminder(ECalendar calendar) {
        // Compares start-of-day times, so today passes and tomorrow fails; null is refused.
        return calendar != null && calendar.getTimeInMillis() <= delegate.getToday().getTimeInMillis();
    }

    /** After a date or time change: today moves, and so does a selection of the old today. */
    public void resetCurrentDate() {
        // Must be read before resetToday, since afterwards getToday is the new day and the old
        // selection would no longer match it.
        boolean todaySelected = delegate.getToday().equals(delegate.selectedCalendar);
        delegate.resetToday();
        if (todaySelected) {
            delegate.selectedCalendar = delegate.getToday();
        }
        reloadData();
    }

    @SuppressWarnings("unchecked")
    private void onDayClick(ECalendar calendar) {
        if (!canClickReminder(calendar)) {
            return;
        }
        // A fresh copy from the tapped day's start: it equals the grid cell by date but carries
        // data only as copied below.
        ECalendar selected = ECalendar.fromTimeInMillis(calendar.getTimeInMillis());
        List<ECalendar> complete = monthView.getCompleteDays();
        List<ECalendar> uncomplete = monthView.getUncompleteDays();
        // Matched by date; a day found in both lists takes its data from the complete one.
        if (complete.contains(selected)) {
            selected.setData(complete.get(complete.indexOf(selected)).getData());
        } else if (uncomplete.contains(selected)) {
            selected.setData(uncomplete.get(uncomplete.indexOf(selected)).getData());
        }
        delegate.selectedCalendar = selected;
        // Redraw so the grid paints the new selection, which it reads through the shared delegate.
        monthView.invalidate();
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(selected, true, true);
        }
    }
}
