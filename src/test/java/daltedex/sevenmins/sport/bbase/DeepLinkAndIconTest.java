/*
 * Checks routing declared for outside entry points. A courseswap link resolves to the deep-link
 * proxy activity, which starts SingleCourseActivity with the course_id taken from the link's query
 * and then finishes. The icon alias and shortcut components from IconAssistImpl are also checked.
 * Once enabled, the alias must be listed as a launcher entry whose target is WelcomeActivity, and
 * the shortcut action intent must resolve to the shortcut component.
 */
package daltedex.sevenmins.sport.bbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.android.utils.hades.sdk.IconAssist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import daltedex.sevenmins.sport.activity.FireBaseDeepLinkProxyActivity;
import daltedex.sevenmins.sport.activity.WelcomeActivity;
import daltedex.sevenmins.sport.course.singleCourse.SingleCourseActivity;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkAndIconTest {

    @Test
    public void courseSwapLinkOpensTheLinkedCourse() {
        // The BROWSABLE category is added, so the link resolves only if the manifest filter
        // accepts it as a browser link for this scheme and host.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("abs://courseswap?course_id=c_full_body"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity matches the intent against the manifest's intent filters.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(FireBaseDeepLinkProxyActivity.class.getName(), handler.activityInfo.name);

        FireBaseDeepLinkProxyActivity proxy = Robolectric.buildActivity(FireBaseDeepLinkProxyActivity.class, link).setup().get();

        Intent opened = shadowOf(proxy).getNextStartedActivity();
        assertEquals(SingleCourseActivity.class.getName(), opened.getComponent().getClassName());
        // The course_id query parameter, c_full_body, is handed on as a string extra.
        assertEquals("c_full_body", opened.getStringExtra("course_id"));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void iconAliasAndShortcutLaunchTheWelcomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        IconAssist assist = new IconAssistImpl();

        // The alias is enabled first, because queryIntentActivities does not return disabled
        // components.
        pm.setComponentEnabledSetting(assist.getAliasComponent(app), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        boolean aliasListed = false;
        // The check uses |=, so a single matching entry is enough. A match needs the alias class
        // name as the entry's name and WelcomeActivity as its target.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            aliasListed |= assist.getAliasComponent(app).getClassName().equals(info.activityInfo.name)
                    && WelcomeActivity.class.getName().equals(info.activityInfo.targetActivity);
        }
        assertTrue(aliasListed);

        // The shortcut component is compared by package and class name with whatever the shortcut
        // action resolves to.
        ResolveInfo shortcut = pm.resolveActivity(assist.getShortcutActionIntent(app), 0);
        assertEquals(assist.getShortcutComponent(app),
                new ComponentName(shortcut.activityInfo.packageName, shortcut.activityInfo.name));
    }
}
