/*
 * Wraps Firebase Analytics in a lazily created process-wide instance. The first getInstance call
 * builds it and tags the user with the A/B test name. Every recorded event also refreshes the
 * bbase_user user property.
 */
package daltedex.sevenmins.sport.bbase;

import android.content.Context;
import android.os.Bundle;

import com.daltedex.business.base.BBaseUrlHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FBUsageCollector {

    private FirebaseAnalytics mFirebaseAnalytics;

    private static FBUsageCollector sIns = null;
    private Context mContext;

    private FBUsageCollector(Context context) {
        // Only the application context is kept, so the long-lived instance does not hold the
        // caller's Activity or Service.
        mContext = context.getApplicationContext();
        init();
    }

    public static synchronized FBUsageCollector getInstance(Context context) {
        if (sIns == null) {
            sIns = new FBUsageCollector(context);
        }

        return sIns;
    }

    private void init() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mFirebaseAnalytics.setUserProperty(AbTestHelper.getAbtestName(), "100");
    }

    /**
     * Logs an event named by primaryKey with a single string parameter, value; the boolean
     * overload below sends "true" or "false".
     */
    public void firebaserecord(String primaryKey, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value",value);
        mFirebaseAnalytics.logEvent(primaryKey, bundle);
        mFirebaseAnalytics.setUserProperty("bbase_user", "p" + BBaseUrlHelper.getBBaseUrl());
    }

    public void firebaserecord(String primaryKey, boolean value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", Boolean.toString(value));
        mFirebaseAnalytics.logEvent(primaryKey, bundle);
        mFirebaseAnalytics.setUserProperty("bbase_user", "p" + BBaseUrlHelper.getBBaseUrl());
    }

}
