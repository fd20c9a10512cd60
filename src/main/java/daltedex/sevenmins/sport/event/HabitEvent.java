package daltedex.sevenmins.sport.event;

/**
 * Posted when the user asks to see a habit from the home header.
 */
public class HabitEvent {

    private final Object habit;

    public HabitEvent(Object habit) {
        this.habit = habit;
    }

    public Object getHabit() {
        return habit;
    }
}
