package daltedex.sevenmins.sport.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of the "CourseSwap" dynamic link: hands the user on to the home screen.
 */
public class FireBaseDeepLinkProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(MainActivity.createIntent(this, -1, null));
        finish();
    }
}
