package daltedex.sevenmins.sport.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * A badge (p_id names it, type is TYPE_WORKOUTS/TYPE_DAYS/TYPE_COMBOS) or a habit check-in of one
 * day (p_id "HABIT_...", completeTime that day).
 */
public class SMAchievement implements Serializable {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public int _id;
    public String p_id;
    public String type;
    public long completeTime;
    public boolean isComplete;
    /** a habit ticked off on a later day */
    public boolean isLaterComplete;
    /** unlocked but not yet seen */
    public boolean newTag;
    /** its unlock animation has played */
    public boolean isAnim;

    public SMAchievement() {
    }

    public SMAchievement(String p_id, String type, long completeTime, boolean isComplete, boolean isLaterComplete) {
        this.p_id = p_id;
        this.type = type;
        this.completeTime = completeTime;
        this.isComplete = isComplete;
        this.isLaterComplete = isLaterComplete;
    }

    public String getP_id() {
        return p_id;
    }

    public String getType() {
        return type;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    /**
     * Done on its day or made up later.
     */
    public boolean isLogicalComplete() {
        return isComplete || isLaterComplete;
    }

    public boolean isAnim() {
        return isAnim;
    }

    public void setAnim(boolean anim) {
        isAnim = anim;
    }

    public boolean isNewTag() {
        return newTag;
    }

    public void setNewTag(boolean newTag) {
        this.newTag = newTag;
    }

    @Override
    public String toString() {
        return "SMAchievement{p_id=" + p_id + ", type=" + type + ", completeTime=" + completeTime
                + ", isComplete=" + isComplete + ", isLaterComplete=" + isLaterComplete + "}";
    }
}
