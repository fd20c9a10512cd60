/*
 * Sends usage events for the step screens through bbase.usage(), with one event name per action
 * and any extra values joined to the source by colons; for example, recordAchieveClick("home",
 * 10000, 3) records "home:10000:3".
 */
package com.daltedex.coostep.service.stepservice;

import com.daltedex.business.bbase;

/**
 * Usage events of the step screens; the source is the screen's tag.
 */
public class StepEventRecorder {

    public static void recordAchieveShown(String source, int stepTarget) {
        bbase.usage().record("STEP_ACHIEVE_SHOWN", source + ":" + stepTarget);
    }

    public static void recordTargetEditClick(String source) {
        bbase.usage().record("STEP_TARGET_EDIT_CLICK", source);
    }

    public static void recordDetailShown(String source) {
        bbase.usage().record("STEP_DETAIL_SHOWN", source);
    }

    public static void recordHistoryClick(String source) {
        bbase.usage().record("STEP_HISTORY_CLICK", source);
    }

    public static void recordAchieveClick(String source, int stepAchieve, int count) {
        bbase.usage().record("STEP_ACHIEVE_CLICK", source + ":" + stepAchieve + ":" + count);
    }
}
