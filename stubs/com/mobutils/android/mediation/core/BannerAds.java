// Stand-in for the unavailable mobutils ad-mediation SDK: a banner ad.
package com.mobutils.android.mediation.core;

import android.view.ViewGroup;

public class BannerAds extends Ads {
    public void addBanner(ViewGroup container) {
    }
}
