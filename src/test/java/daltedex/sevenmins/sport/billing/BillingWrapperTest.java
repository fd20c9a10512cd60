/*
 * Checks how the purchase query run on process foreground sets premium state. A test may put fake
 * purchases into BillingHelper. It then drives the process lifecycle and reads the result from
 * SMSettings. This instance records each PremiumChangedEvent from the default EventBus into
 * events. tearDown clears the fake purchases and unregisters.
 */
package daltedex.sevenmins.sport.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.os.Looper;

import com.daltedex.billing.BillingHelper;
import com.daltedex.billing.bean.PurchaseInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import daltedex.sevenmins.sport.SMSettings;
import daltedex.sevenmins.sport.event.PremiumChangedEvent;

@RunWith(RobolectricTestRunner.class)
public class BillingWrapperTest {

    /**
     * The isPremium value of each event received, in arrival order.
     */
    private final List<Boolean> events = new ArrayList<>();

    @Subscribe
    public void onPremiumChanged(PremiumChangedEvent event) {
        events.add(event.isPremium());
    }

    @After
    public void tearDown() {
        BillingHelper.getInstance().setPurchasesForTest(null);
        EventBus.getDefault().unregister(this);
    }

    /** The app comes to the foreground: the purchase query runs through the observer the app added. */
    private void bringAppToForeground() {
        // ON_STOP puts the registry back at CREATED, whatever state it was in. The ON_START that
        // follows is therefore a real state change and reaches the app's observer.
        LifecycleRegistry lifecycle = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Runs the main-looper work that the query posted, before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidQueryKeepsAdsOn() {
        EventBus.getDefault().register(this);
        bringAppToForeground();

        // With no purchases, the pay state is 0 and ads stay on.
        assertEquals(0, BillingManager.getInstance().getPayState());
        assertFalse(SMSettings.getInstance().isPremium());
        assertTrue(SMSettings.getInstance().shouldShowAds());
        // Staying free posts no change event.
        assertTrue(events.isEmpty());
    }

    @Test
    public void purchaseMakesUserPremiumAndPostsTheChange() {
        EventBus.getDefault().register(this);
        // A purchased premium_yearly entry must make the user premium.
        BillingHelper.getInstance().setPurchasesForTest(
                Collections.singletonList(new PurchaseInfo("premium_yearly", PurchaseInfo.STATE_PURCHASED)));
        bringAppToForeground();

        assertTrue(SMSettings.getInstance().isPremium());
        assertFalse(SMSettings.getInstance().shouldShowAds());
        // Exactly one event, carrying true.
        assertEquals(Collections.singletonList(true), events);
    }

    @Test
    public void cancelledPurchaseCountsAsFree() {
        // A cancelled purchase must not grant premium. This test registers no subscriber, so only
        // the setting is checked.
        BillingHelper.getInstance().setPurchasesForTest(
                Collections.singletonList(new PurchaseInfo("premium_yearly", PurchaseInfo.STATE_CANCELED)));
        bringAppToForeground();

        assertFalse(SMSettings.getInstance().isPremium());
    }
}
