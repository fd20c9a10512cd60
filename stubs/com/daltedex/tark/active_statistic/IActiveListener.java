// Stand-in for the unavailable tark active-statistic SDK: the outcome of an activity report.
package com.daltedex.tark.active_statistic;

public interface IActiveListener {
    void onActiveSuccess();

    void onTokenInvalidate();

    void onServerError(String msg);
}
