package daltedex.sevenmins.sport.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A workout of the bundled catalogue (workout.json / challenge_*.json), read by Gson. Names, texts
 * and images are looked up by its id through the engine SMDataHelper prefixes.
 */
public class AbstractModels implements Serializable {

    protected String _id;
    /** kcal burnt by one run */
    protected int kcal;
    /** length of one run in seconds */
    protected int totalTime;
    /** action ids in play order */
    protected ArrayList<String> action;
    protected boolean isUnlock;

    public String get_id() {
        return _id;
    }

    public int getKcal() {
        return kcal;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public List<String> getAction() {
        return action == null ? new ArrayList<String>() : action;
    }

    public boolean isIsUnlock() {
        return isUnlock;
    }

    public boolean isChallenge() {
        return false;
    }
}
