// Stand-in for the unavailable tark identifier SDK: a random id made once per install and kept.
package com.daltedex.tark.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PermernentIdentifier {
    private static final String PREF = "tark_identifier";
    private static final String KEY = "permanent_id";

    public static synchronized String get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
