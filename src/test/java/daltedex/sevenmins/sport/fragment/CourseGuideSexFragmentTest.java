/*
 * Runs the sex-and-age step of the course guide inside a minimal host activity. Choosing male and
 * an age, then pressing next, must write the sex to the settings and the gender and age buckets to
 * the shared preferences. It must then call the host's goToGoal.
 */
package daltedex.sevenmins.sport.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.NumberPicker;

import com.daltedex.business.func.dmp.DmpManager;
import com.daltedex.business.utils.SharePreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.SMSettings;

@RunWith(RobolectricTestRunner.class)
public class CourseGuideSexFragmentTest {

    /** Nothing in this version hosts the step: a plain guide host with its callback. */
    public static class Host extends FragmentActivity implements CourseGuideSexFragment.CallBack {
        /**
         * This flag records that the fragment called back into the host.
         */
        boolean wentToGoal;

        @Override
        public boolean goToGoal() {
            wentToGoal = true;
            return true;
        }

        @Override
        public void finishItself() {
        }
    }

    @Test
    public void nextRecordsSexAndAgeAndGoesToTheGoalStep() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CourseGuideSexFragment.Companion.newInstance()).commitNow();
        // Next stays disabled until a sex is chosen.
        assertFalse(host.findViewById(R.id.nextBtn).isEnabled());

        host.findViewById(R.id.maleBtn).performClick();
        ((NumberPicker) host.findViewById(R.id.agePicker)).setValue(3);
        host.findViewById(R.id.nextBtn).performClick();

        assertEquals(SMSettings.Sex.MALE, SMSettings.getInstance().getSex());
        // The gender and age land in shared preferences under the keys that DmpManager defines.
        assertEquals("MALE", SharePreUtils.getInstance().getString(DmpManager.KEY_GENDER, null));
        assertEquals("AGE_35_44", SharePreUtils.getInstance().getString(DmpManager.KEY_AGE, null));
        assertTrue(host.wentToGoal);
    }
}
