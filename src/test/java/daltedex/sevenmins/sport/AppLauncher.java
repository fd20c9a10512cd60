package daltedex.sevenmins.sport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import daltedex.sevenmins.sport.activity.GuideActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host. Resolves the launcher activity from the manifest (the application is created first),
 * lets the splash run (on the first run it agrees to the consent view), follows the activities each screen starts (on the guide it takes the proposed program and time, as a user would), launches a second time and writes a PNG of every screen it reaches to
 * target/screens/. Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CApplication.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(System.getProperty("app.target", "target"), "screens");
        dir.mkdirs();
        // a fresh install, then the app launched again after the guide
        for (int launch = 1; launch <= 2; launch++) {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int screen = 1; intent != null && screen <= 5; screen++) {
                android.content.pm.ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
                String name = info.targetActivity != null ? info.targetActivity : info.name;
                Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                // the splash hands on from the bbase init thread, after at least 2 s
                for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                    Thread.sleep(10);
                    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    // on the first run the splash waits on the consent view: the user agrees once it has faded in
                    View agree = activity.findViewById(R.id.agreeBtn);
                    if (agree != null && agree.getAlpha() == 1f) {
                        agree.performClick();
                    }
                }
                save(activity, new File(dir, launch + "-" + screen + "-" + cls.getSimpleName() + ".png"));
                System.out.println("launch " + launch + ", screen " + screen + ": " + cls.getName());
                if (activity instanceof GuideActivity) {
                    // the user takes the proposed program and time
                    activity.findViewById(R.id.next).performClick();
                    activity.findViewById(R.id.btn_ok).performClick();
                }
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    intent = null;
                }
            }
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
