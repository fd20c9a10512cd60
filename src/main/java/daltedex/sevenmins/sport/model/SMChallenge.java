/*
 * A LiteOrm-stored row whose _id the database assigns on insert; the two-argument constructor
 * fills only p_id and curPos.
 */
package daltedex.sevenmins.sport.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * Progress of one challenge day: p_id is the ChallengeModel id, curPos its zero-based day.
 */
public class SMChallenge implements Serializable {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public int _id;
    public String p_id;
    public int curPos;
    public boolean isComplete;

    public SMChallenge() {
    }

    /**
     * isComplete starts false here and is changed only through setComplete.
     */
    public SMChallenge(String p_id, int curPos) {
        this.p_id = p_id;
        this.curPos = curPos;
    }

    public String getP_id() {
        return p_id;
    }

    public int getCurPos() {
        return curPos;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }
}
