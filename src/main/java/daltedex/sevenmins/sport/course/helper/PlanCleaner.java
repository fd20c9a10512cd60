package daltedex.sevenmins.sport.course.helper;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.StateMarker;
import daltedex.sevenmins.sport.database.UserIdProvider;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;

import java.util.List;

/**
 * Ends the user's current plan: every unfinished challenge of the user is marked stopped by the
 * user, so no plan is in progress any more. The records stay for the history.
 */
public class PlanCleaner {

    public static void clearPlan() {
        LiteOrm orm = SMDataHelper.getInstance().getLiteOrm();
        List<ChallengeRecord> records = orm.query(new QueryBuilder<>(ChallengeRecord.class)
                .where(ChallengeRecord.COLUMN_USER_ID + "=?", UserIdProvider.currentUserId())
                .whereAppend(" AND " + ChallengeRecord.COLUMN_STATE + "=?", StateMarker.STATE_OPEN)
                .whereAppend(" AND " + ChallengeRecord.COLUMN_USER_STOP + "=?", false));
        long now = System.currentTimeMillis();
        for (ChallengeRecord record : records) {
            record.setState(StateMarker.STATE_STOPPED);
            record.setUserStop(true);
            record.setUpdateTime(now);
        }
        orm.update(records);
    }
}
