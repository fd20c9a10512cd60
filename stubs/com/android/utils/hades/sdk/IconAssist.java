// Stand-in for the unavailable hades SDK's launcher-icon assist: what the app tells it about
// its icon alias and shortcut.
package com.android.utils.hades.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public interface IconAssist {
    ComponentName getAliasComponent(Context context);

    ComponentName getShortcutComponent(Context context);

    boolean isShortcutCreated(Context context);

    String getShortcutId();

    int getShortcutIconResId();

    String getShortcutLabel(Context context);

    Intent getShortcutActionIntent(Context context);
}
