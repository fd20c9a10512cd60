// Stand-in for the unavailable tark active-statistic SDK: what an activity report carries.
package com.daltedex.tark.active_statistic;

import android.content.Context;

public abstract class ActiveInfo {
    public abstract Context getApplicationContext();

    public abstract String getChannelCode();

    public abstract String getIdentifier();

    public abstract String getRecommendChannelCode();

    public abstract String getReferrer();

    public abstract String getServerAddress();

    public abstract String getToken();
}
