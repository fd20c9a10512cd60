package daltedex.sevenmins.sport.refactoring.data.bean;

/**
 * How far the user is in a multi-day course: the days done and the share of all days (0-100).
 */
public class ChallengeProgress {

    private final int finishedDays;
    private final int progress;

    public ChallengeProgress(int finishedDays, int progress) {
        this.finishedDays = finishedDays;
        this.progress = progress;
    }

    public int getFinishedDays() {
        return finishedDays;
    }

    public int getProgress() {
        return progress;
    }
}
