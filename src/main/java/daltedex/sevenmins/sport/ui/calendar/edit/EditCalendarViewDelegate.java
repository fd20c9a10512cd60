package daltedex.sevenmins.sport.ui.calendar.edit;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.model.SMAchievement;
import daltedex.sevenmins.sport.presenter.HabitViewModel;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

import java.util.List;

/**
 * State the edit calendar shares with its day views: where the habit's achievements come from,
 * the selected day, today, the display mode and the colours.
 */
public class EditCalendarViewDelegate {

    interface OnAchievementsLoadedListener {
        void onAchievementsLoaded(List<SMAchievement> achievements, ECalendar selected);
    }

    /** Mode 0 marks achievement days; mode 1 shades every day up to today. */
    private int displayMode = 0;
    private HabitViewModel viewModel;
    private String modelId;
    private ECalendar today = ECalendar.today();
    private ECalendar lastAchievementDay;

    ECalendar selectedCalendar = today;
    OnAchievementsLoadedListener achievementsListener;

    private final int selectedColor;
    private final int accentColor;
    private final int secondarySelectedColor;
    private final int selectedTextColor;

    EditCalendarViewDelegate(Context context) {
        selectedColor = ContextCompat.getColor(context, R.color.colorAccent);
        accentColor = ContextCompat.getColor(context, R.color.colorPrimary);
        secondarySelectedColor = ContextCompat.getColor(context, R.color.uncomplete_calender);
        selectedTextColor = ContextCompat.getColor(context, R.color.white);
    }

    void setViewModel(HabitViewModel viewModel) {
        this.viewModel = viewModel;
    }

    void setModelId(String modelId) {
        this.modelId = modelId;
    }

    /** The habit's achievements, or null before a view model and habit are set. */
    Flowable<List<SMAchievement>> getAchievementsSource() {
        return viewModel == null || modelId == null ? null : viewModel.queryAchievementsByName(modelId);
    }

    /** The view model already delivers on the main thread; nothing is added. */
    FlowableTransformer<List<SMAchievement>, List<SMAchievement>> getAchievementsTransformer() {
        return upstream -> upstream;
    }

    ECalendar getLastAchievementDay() {
        return lastAchievementDay;
    }

    void setLastAchievementDay(ECalendar lastAchievementDay) {
        this.lastAchievementDay = lastAchievementDay;
    }

    /**
     * A day from the habit's first recorded day (the last achievement delivered, newest first) up
     * to yesterday: a day the habit was due. Completed days are drawn as such before this counts.
     */
    boolean isMarkedDay(ECalendar calendar) {
        return lastAchievementDay != null && calendar.getTimeInMillis() >= lastAchievementDay.getTimeInMillis()
                && calendar.getTimeInMillis() < today.getTimeInMillis();
    }

    ECalendar getToday() {
        return today;
    }

    void resetToday() {
        today = ECalendar.today();
    }

    int getDisplayMode() {
        return displayMode;
    }

    int getSelectedColor() {
        return selectedColor;
    }

    int getAccentColor() {
        return accentColor;
    }

    int getSecondarySelectedColor() {
        return secondarySelectedColor;
    }

    int getSelectedTextColor() {
        return selectedTextColor;
    }
}
