/*
 * Robolectric tests of the ads manager reached through bbase. The first availability check
 * initialises the library and leaves a valid token. A check made without network after
 * initialisation ends in the token failure. The account config supplies seven extra ad slots, and
 * each test reads the check's outcome through the check helper.
 */
package com.daltedex.business.func.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.eden.TokenProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerImplTest {

    /**
     * Runs checkAdCanLoad and maps the callback that fired to "success", "token" or "error". The
     * answer is read right after the call, so "none" means no callback ran before checkAdCanLoad
     * returned.
     */
    private static String check() {
        // A one-element array, so the anonymous callback can write the result.
        final String[] result = {"none"};
        bbase.ads().checkAdCanLoad(new AdsManager.OnCheckAdCanLoadCallBack() {
            @Override
            public void OnSuccess() {
                result[0] = "success";
            }

            @Override
            public void OnTokenFail() {
                result[0] = "token";
            }

            @Override
            public void OnError() {
                result[0] = "error";
            }
        });
        return result[0];
    }

    @Test
    public void firstCheckActivatesTheUser() {
        // Starts from a fresh state, so the check itself has to drive initialisation to COMPLETE.
        assertEquals(bbase.BBaseInitStatus.NONE, bbase.initStatus());
        assertEquals("success", check());
        assertEquals(bbase.BBaseInitStatus.COMPLETE, bbase.initStatus());
        assertTrue(TokenProvider.checkToken(RuntimeEnvironment.getApplication()));
        assertTrue(bbase.ads().isInitComplete());
    }

    @Test
    public void noNetworkFailsTheCheckOnceInitialised() {
        bbase.Ext.initBBaseWidgets(null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("token", check());
    }

    @Test
    public void theSevenAdSlotsComeFromTheAccountConfig() {
        assertEquals(7, bbase.account().getAds().getOthers().size());
        // The sixth slot's id has to resolve to the ad whose source name is the interstitial one.
        int enterId = bbase.account().getAds().getOthers().get(5).getDavinciId();
        assertEquals("seven_enter_interstitial", bbase.ads().findAdById(enterId).getSourceName());
    }
}
