// Stand-in for the unavailable mobutils ad-mediation SDK: a native ad, which is also an embedded material.
package com.mobutils.android.mediation.core;

import com.mobutils.android.mediation.api.IEmbeddedMaterial;

public class NativeAds extends Ads implements IEmbeddedMaterial {
    @Override
    public boolean isExpired() {
        return true;
    }
}
