/*
 * Handles the polling broadcast by running the shared poll. Then, once per day of the month, it
 * triggers the presentation SDK's daily update and counts polling days, publishing the count as a
 * Firebase user property and a usage record. ProcessMainService's binder repeats the same steps.
 */
package daltedex.sevenmins.sport.bbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.presentation.sdk.PresentationSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

@Deprecated
public class ProcessMainReceiver extends BroadcastReceiver {

    public static final String POLLING_ACTION = "com.daltedex.bbase.ProcessMainReceiver.POLLING";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(POLLING_ACTION)) {
            bbase.loge("bbasePollingAction by 7-fit");
            BBasePolling.bbasePollingAction();

            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DATE);
            // Only the day of the month is stored and compared, so a new day is seen when its
            // number differs from the last one; the default -1 matches no date.
            if (SharePreUtils.getInstance().getInt("noah_ref_day", -1) != day) {
                SharePreUtils.getInstance().putInt("noah_ref_day", day);
                bbase.logs("noah_ref_day -> " + day);
                try {
                    if (bbase.account().getInit().isPresentation()) {
                        PresentationSdk.dailyUpdate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Separate from the update above so either step can fail without skipping the
                // other; a stored 4 becomes 5 and is reported as "5".
                try {
                    int polling = SharePreUtils.getInstance().getInt("polling_day", 0);
                    polling += 1;
                    SharePreUtils.getInstance().putInt("polling_day", polling);
                    FirebaseAnalytics.getInstance(bbase.app()).setUserProperty("polling_day", "" + polling);
                    bbase.usage().record("polling_day", "" + polling);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
