/*
 * Holds the three challenge run states as int constants. The source-retained State annotation lets
 * lint check that an annotated int is one of these values.
 */
package daltedex.sevenmins.sport.database;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * States of a challenge run (ChallengeRecord.state).
 */
public class StateMarker {

    public static final int STATE_OPEN = 0;
    public static final int STATE_COMPLETED = 1;
    public static final int STATE_STOPPED = 2;

    @IntDef({STATE_OPEN, STATE_COMPLETED, STATE_STOPPED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }
}
