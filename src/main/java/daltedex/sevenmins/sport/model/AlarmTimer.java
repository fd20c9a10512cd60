package daltedex.sevenmins.sport.model;

/**
 * The alarm of one stored reminder, keyed by the reminder's _id.
 */
public class AlarmTimer {

    private final int id;

    public AlarmTimer(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
