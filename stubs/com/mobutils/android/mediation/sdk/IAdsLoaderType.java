// Stand-in for the unavailable mobutils ad-mediation SDK: an ad network's loader type.
package com.mobutils.android.mediation.sdk;

public interface IAdsLoaderType {
}
