// Stand-in for the unavailable mobutils ad-mediation SDK: the app-side values the SDK asks for.
package com.mobutils.android.mediation.sdk;

public interface IUtility {
    String getRecommendChannelCode();

    String getChannelCode();

    String getInputType();

    String getAdServerUrl();

    String getToken();

    String getVersionCode();

    String getEditorPackageName();

    String getAppId();

    String getForegroundApp();

    String getDaVinciServerUrl();

    boolean tkOn();

    boolean foregroundAppSense();
}
