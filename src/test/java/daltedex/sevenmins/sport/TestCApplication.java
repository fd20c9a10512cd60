package daltedex.sevenmins.sport;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import daltedex.sevenmins.sport.model.cache.ReminderCacheProvider;

/**
 * The application every test runs (robolectric.properties): CApplication, after the singletons the last test's
 * process left behind are dropped. Robolectric keeps static fields from one test to the next, where the host
 * would start a new process; the old helpers still hold the last test's closed database. It also hands ARouter the
 * route classes that its dex scan finds on a device (the JVM has no dex to scan).
 */
public class TestCApplication extends CApplication {

    @Override
    public void onCreate() {
        forget(daltedex.sevenmins.sport.database.SMDataHelper.class, "instance");
        forget(daltedex.sevenmins.sport.engine.SMDataHelper.class, "instance");
        forget(daltedex.sevenmins.sport.engine.SMDataHelper.class, "liteOrm");
        forget(ReminderCacheProvider.class, "instance");
        String routes = "com.alibaba.android.arouter.routes.ARouter$$";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
                    .putStringSet("ROUTER_MAP", new HashSet<>(Arrays.asList(routes + "Root$$app", routes + "Providers$$app",
                            routes + "Root$$arouterapi", routes + "Providers$$arouterapi")))
                    .putString("LAST_VERSION_NAME", info.versionName)
                    .putInt("LAST_VERSION_CODE", info.versionCode)
                    .commit();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void forget(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
