package daltedex.sevenmins.sport.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.refactoring.presentation.ui.ActivityStackManager;

/**
 * Target of the "CourseSwap" link (abs://courseswap?course_id=ID[&course_type=N]): opens the linked
 * course; a link without a course hands the user on to the home screen.
 */
public class FireBaseDeepLinkProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        String courseId = link == null ? null : link.getQueryParameter("course_id");
        if (TextUtils.isEmpty(courseId)) {
            startActivity(MainActivity.createIntent(this, -1, null));
        } else {
            String type = link.getQueryParameter("course_type");
            ActivityStackManager.getInstance().startCourse(this, courseId,
                    TextUtils.isEmpty(type) || !TextUtils.isDigitsOnly(type) ? 0 : Integer.parseInt(type),
                    HiUsageHelper.UsageSourceDef.OPERATION);
        }
        finish();
    }
}
