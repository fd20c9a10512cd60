/*
 * Defines event name strings, as fixed constants and as methods that build one name per id. Most
 * names start with BASE_USAGE "/B/", some written out as literals such as the RATE_ ones and
 * FEEDS_SHOWN; among the constants only LOCK_SCREEN_OPEN lacks it. Methods append "/" and their
 * argument to a fixed name, e.g. AD_CLICK("42") gives "/B/AD_CLICK/42".
 */
package com.daltedex.business.func.noah.usage;

import android.content.Context;

import com.daltedex.business.bbase;

public class UsageConst {
    /**
     * Shared prefix; changing it renames the names built from it but not the literal "/B/..."
     * constants.
     */
    public static final String BASE_USAGE = "/B/";
    public static final String NEW_USER = BASE_USAGE + "NEW_USER";
    public static final String INSTALL_APP = BASE_USAGE + "INSTALL_APP";
    public static final String APP_EXIT = BASE_USAGE + "APP_EXIT";
    public static final String USER_ACTIVE = BASE_USAGE + "USER_ACTIVE";
    public static final String ACTIVE_FAIL_S = BASE_USAGE + "ACTIVE_FAIL_S";
    public static final String ACTIVE_FAIL_T = BASE_USAGE + "ACTIVE_FAIL_T";
    public static final String BALLOON_SHOW = BASE_USAGE + "BALLOON_SHOW";
    public static final String BALLOON_CLICK = BASE_USAGE + "BALLOON_CLICK";

    /**
     * A null id is concatenated as the text null, e.g. AD_ALL_PV(null) gives "/B/AD_ALL_PV/null",
     * and an empty id leaves a trailing slash.
     */
    public static final String AD_ALL_PV(String id) {
        return BASE_USAGE + "AD_ALL_PV" + "/" + id;
    }

    public static final String AD_REQUEST(String id) {
        return BASE_USAGE + "AD_REQUEST" + "/" + id;
    }

    public static final String AD_FAIL(String id) {
        return BASE_USAGE + "AD_FAIL" + "/" + id;
    }

    public static final String AD_SHOULD_SHOW(String id) {
        return BASE_USAGE + "AD_SHOULD_SHOW" + "/" + id;
    }

    public static final String AD_SHOW(String id) {
        return BASE_USAGE + "AD_SHOW" + "/" + id;
    }

    public static final String AD_REAL_SHOW(String id) {
        return BASE_USAGE + "AD_REAL_SHOW" + "/" + id;
    }

    public static final String AD_CLOSE(String id) {
        return BASE_USAGE + "AD_CLOSE" + "/" + id;
    }

    public static final String AD_FEATURE_PV(String id) {
        return BASE_USAGE + "AD_FEATURE_PV" + "/" + id;
    }

    public static final String AD_CLICK(String id) {
        return BASE_USAGE + "AD_CLICK" + "/" + id;
    }

    public static final String AD_RETRY(String id) {
        return BASE_USAGE + "AD_RETRY" + "/" + id;
    }

    public static String AD_DILUTE_SHOW(String id) {
        return BASE_USAGE + "AD_DILUTE_SHOW" + "/" + id;
    }

    public static final String AD_SHOW_L(String id) {
        return BASE_USAGE + "AD_SHOW_L" + "/" + id;
    }

    /**
     * Returns "_" plus the package name with dots turned into underscores, e.g. package a.b.c
     * gives "_a_b_c"; if reading the package fails, only "_" is returned.
     */
    public static final String BASE_EXT() {
        String package_name = "_";
        try {
            Context context = bbase.app();
            package_name = package_name + context.getPackageName().replace(".", "_");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return package_name;
    }


    //新FEEDS卡片相关统计点
    public static final String FEEDS_CARD_CLICK = BASE_USAGE + "FEEDS_CARD_CLICK";
    public static final String FEEDS_DATA_SHOWN = BASE_USAGE + "FEEDS_DATA_SHOWN";
    public static final String FEEDS_CARD_LOAD = BASE_USAGE + "FEEDS_CARD_LOAD";
    public static final String FEEDS_EXIT = BASE_USAGE + "FEEDS_EXIT";
    public static final String FEEDS_EXIT_AD_SHOW = BASE_USAGE + "FEEDS_EXIT_AD_SHOW";
    public static final String FEEDS_EXIT_AD_CLICK = BASE_USAGE + "FEEDS_EXIT_AD_CLICK";

    public static final String FEEDS_FIRST_AD_SHOW = BASE_USAGE + "FEEDS_FIRST_AD_SHOW";
    public static final String FEEDS_FIRST_AD_CLICK = BASE_USAGE + "FEEDS_FIRST_AD_CLICK";

    //FEEDS广告的点击和展示
    public static final String FEEDS_AD_SHOW = BASE_USAGE + "FEEDS_AD_SHOW";
    public static final String FEEDS_AD_CLICK = BASE_USAGE + "FEEDS_AD_CLICK";

    public static final String EXIT_AD_SHOW = BASE_USAGE + "EXIT_AD_SHOW";
    public static final String EXIT_AD_CLICK = BASE_USAGE + "EXIT_AD_CLICK";


    //新FEEDS卡片相关统计点
    public static final String FEEDS_SHOWN = "/B/FEEDS_SHOWN";

    /**
     * Its value is the bare name with no "/B/" prefix.
     */
    public static final String LOCK_SCREEN_OPEN = "LOCK_SCREEN_OPEN";

    //是否进入后台时返回APPWALL
    public static final String FP_SHOW_APP_WALL = BASE_USAGE + "FP_SHOW_APP_WALL";
    //是否进入后台时返回FEEDS
    public static final String FP_SHOW_FEEDS = BASE_USAGE + "FP_SHOW_FEEDS";

    public static final String FP_SHOW_URL = BASE_USAGE + "FP_SHOW_URL";

    public static final String FP_OPEN_PLAY = BASE_USAGE + "FP_OPEN_PLAY";

    public static final String FP_SHOW_APP_FAMILY = BASE_USAGE + "FP_SHOW_APP_FAMILY";

    /**
     * The value ends in FP_INTERCEPT_NOTI, shorter than the field name, so string comparisons must
     * use that form.
     */
    public static final String FP_INTERCEPT_NOTIFICATION = BASE_USAGE + "FP_INTERCEPT_NOTI";


    /**
     * Written as literals yet equal to BASE_USAGE plus the name; they stay "/B/..." even if
     * BASE_USAGE changes.
     */
    public static final String RATE_RATE = "/B/RATE_RATE";
    public static final String RATE_CLOSE = "/B/RATE_CLOSE";
    public static final String RATE_LATER = "/B/RATE_LATER";
    public static final String RATE_SHOW = "/B/RATE_SHOW";
    /**
     * One constant per star count from 1 to 5, each ending in its number.
     */
    public static final String RATE_STAR_CLICK_1 = "/B/RATE_STAR_CLICK_1";
    public static final String RATE_STAR_CLICK_2 = "/B/RATE_STAR_CLICK_2";
    public static final String RATE_STAR_CLICK_3 = "/B/RATE_STAR_CLICK_3";
    public static final String RATE_STAR_CLICK_4 = "/B/RATE_STAR_CLICK_4";
    public static final String RATE_STAR_CLICK_5 = "/B/RATE_STAR_CLICK_5";

    /**
     * The string "/B/PRE_CACHE" is a prefix of both this name and the one from PRE_CACHE, e.g.
     * "/B/PRE_CACHE_NEW/x" and "/B/PRE_CACHE/x".
     */
    public static final String PRE_CACHE_NEW(String name) {
        return BASE_USAGE + "PRE_CACHE_NEW" + "/" + name;
    }

    //老的预缓存的统计点
    public static final String PRE_CACHE(String name) {
        return BASE_USAGE + "PRE_CACHE" + "/" + name;
    }

    public static final String PRELOAD_WALL(String name) {
        return BASE_USAGE + "PRELOAD_WALL" + "/" + name;
    }

    /**
     * The name part is WALL_SHOW, not APP_WALL_SHOW: APP_WALL_SHOW("home") gives
     * "/B/WALL_SHOW/home".
     */
    public static final String APP_WALL_SHOW(String name) {
        return BASE_USAGE + "WALL_SHOW" + "/" + name;
    }

    /**
     * These use lowercase suffixes after the shared prefix, e.g. "/B/pm_guide_show", unlike the
     * uppercase names above.
     */
    public static final String PM_GUIDE_SHOW = BASE_USAGE + "pm_guide_show";
    public static final String PM_GUIDE_APP_USAGE_CLICK = BASE_USAGE + "pm_guide_app_usage_click";
    public static final String PM_GUIDE_AUTO_START_CLICK = BASE_USAGE + "pm_guide_auto_start_click";
    public static final String PM_GUIDE_OVERLAY_CLICK = BASE_USAGE + "pm_guide_overlay_click";
    public static final String PM_GUIDE_PROTECT_CLICK = BASE_USAGE + "pm_guide_protect_click";
    public static final String PM_GUIDE_CLOSE_CLICK = BASE_USAGE + "pm_guide_close_click";
    public static final String PM_GUIDE_ALL_COMPLETE = BASE_USAGE + "pm_guide_all_complete";

    public static final String PM_GUIDE_OUT_OPEN = BASE_USAGE + "pm_guide_out_open";
    public static final String PM_GUIDE_OUT_CLOSE = BASE_USAGE + "pm_guide_out_close";
}
