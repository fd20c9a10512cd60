package com.daltedex.business.func.firebase.dynamiclink;

import android.app.Activity;

/**
 * A deep-link name and the screen that opens for it.
 */
public class LinkData {
    private final String name;
    private final Class<? extends Activity> target;

    public LinkData(String name, Class<? extends Activity> target) {
        this.name = name;
        this.target = target;
    }
}
