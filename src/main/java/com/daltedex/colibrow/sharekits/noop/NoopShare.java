/*
 * Provider whose init and share both have empty bodies, so calling share has no effect.
 */
package com.daltedex.colibrow.sharekits.noop;

import android.app.Activity;

import com.daltedex.colibrow.sharekits.ShareManager;
import com.daltedex.colibrow.sharekits.providers.ShareProvider;

public class NoopShare extends ShareProvider{

    @Override
    public void init() {

    }

    public NoopShare(Activity activity, ShareManager shareManager) {
        super(activity, shareManager);
    }

    public void share() {

    }
}
