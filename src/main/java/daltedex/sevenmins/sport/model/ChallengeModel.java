package daltedex.sevenmins.sport.model;

/**
 * One day of a 28-day challenge (challenge_classic/hiit/tabata.json); curPos is the zero-based day.
 */
public class ChallengeModel extends ProgrameModel {

    protected int curPos;

    public int getCurPos() {
        return curPos;
    }

    @Override
    public boolean isChallenge() {
        return true;
    }
}
