package daltedex.sevenmins.sport.bean;

/**
 * Progress of a multi-day course: the global index of the last completed day (-1 = none) and
 * whether that day was completed today.
 */
public class CourseProgress {

    private final int position;
    private final boolean todayCompleted;

    public CourseProgress(int position, boolean todayCompleted) {
        this.position = position;
        this.todayCompleted = todayCompleted;
    }

    public int getPosition() {
        return position;
    }

    public boolean isTodayCompleted() {
        return todayCompleted;
    }

    public int getCompletedDayNum() {
        return position;
    }

    public boolean isDoneToday() {
        return todayCompleted;
    }
}
