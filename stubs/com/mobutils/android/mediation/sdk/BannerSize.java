// Stand-in for the unavailable mobutils ad-mediation SDK: banner sizes.
package com.mobutils.android.mediation.sdk;

public enum BannerSize {
    BANNER_300x250, BANNER_320x50
}
