/*
 * Forwards usage broadcasts to FBUsageCollector. For the matching action, it reads a path and an
 * optional string value from the intent, logs them, then records the path.
 */
package daltedex.sevenmins.sport.bbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.business.bbase;

public class UsageReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context,Intent intent)
    {
        if (intent.getAction().equals("com.daltedex.bbase.USAGE_RECORD_BROADCAST"))
        {
            String path = intent.getStringExtra("f_path");
            String value = intent.getStringExtra("f_string_value");
            bbase.loge("UsageReceiver->path:" + path + "<>value:" + value);
            // getStringExtra returns null when the extra is absent, so the path is recorded with
            // true.
            if(value == null){
                FBUsageCollector.getInstance(context).firebaserecord(path,true);
            } else {
                FBUsageCollector.getInstance(context).firebaserecord(path,value);
            }
        }
    }
}
