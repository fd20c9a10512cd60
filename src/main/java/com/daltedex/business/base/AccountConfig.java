/*
 * Holds the app's account settings, parsed from the JSON asset named by CONFIG_FILE into a tree of
 * nested beans: start-up flags, the usage type, named and extra ad slots, and material ids. load
 * parses the asset on each call, and the beans are then only read through getters, since none of
 * the classes here has setters. isAdCanUse is the shared check callers apply to an ADBean before
 * they use a slot.
 */
package com.daltedex.business.base;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.business.utils.JsonTools;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

/**
 * The account config: switches for the usage/ad sinks and the ad and material slots. It is read
 * from the plain file account_config.json in assets.
 */
public class AccountConfig {
    /**
     * Path relative to the assets root, because load opens it directly through the AssetManager.
     */
    public static final String CONFIG_FILE = "account_config.json";

    /**
     * The fields have no annotations and no setters, so the JSON parser fills them by name. A JSON
     * key must match the field name exactly, and a missing key leaves the field null, false or 0.
     */
    private String pkg;
    private String channel;
    private String recommendChannel;
    private String serverAddress;
    /**
     * Null when the asset has no "init" object or failed to load, so callers must check it before
     * reading the flags.
     */
    private InitBean init;
    private UsageBean usage;
    private AdsBean ads;
    private YwBean yw;
    private MaterialConfigBean material;
    /**
     * Free-form named switches; null when the key is absent, and a name missing from the map has
     * no entry rather than false.
     */
    private Map<String, Boolean> switches;

    /**
     * Parses the asset on every call, and bbase.account() caches the result. Any failure, such as
     * a missing asset or malformed JSON, is printed and answered with a new empty AccountConfig
     * whose getters all return null.
     */
    public static AccountConfig load(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            // The reader decodes the bytes as UTF-8, and try-with-resources closes the asset
            // stream whether parsing succeeds or throws.
            return JsonTools.gson.fromJson(new InputStreamReader(in, "UTF-8"), AccountConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            return new AccountConfig();
        }
    }

    /**
     * A slot can be used when it exists and names its ad type, unless the caller allows an
     * empty type.
     */
    public static boolean isAdCanUse(ADBean bean, boolean allowEmptyType) {
        // A slot with type "ad_native" passes either way. A slot whose type is null or "" passes
        // only when allowEmptyType is true. A null bean never passes.
        return bean != null && (allowEmptyType || !TextUtils.isEmpty(bean.getType()));
    }

    public String getPkg() {
        return pkg;
    }

    public String getChannel() {
        return channel;
    }

    public String getRecommendChannel() {
        return recommendChannel;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public InitBean getInit() {
        return init;
    }

    public UsageBean getUsage() {
        return usage;
    }

    public AdsBean getAds() {
        return ads;
    }

    public YwBean getYw() {
        return yw;
    }

    public MaterialConfigBean getMaterial() {
        return material;
    }

    public Map<String, Boolean> getSwitches() {
        return switches;
    }

    /**
     * Each flag is false when its key is absent, so a module stays off unless the config turns it
     * on.
     */
    public static class InitBean {
        private boolean usage;
        private boolean firebase;
        private boolean appsflyer;
        private boolean gbjs;
        private boolean luckwind;
        private boolean yw;
        private boolean presentation;

        public boolean isUsage() {
            return usage;
        }

        public boolean isFirebase() {
            return firebase;
        }

        public boolean isAppsflyer() {
            return appsflyer;
        }

        public boolean isGbjs() {
            return gbjs;
        }

        public boolean isLuckwind() {
            return luckwind;
        }

        public boolean isYw() {
            return yw;
        }

        public boolean isPresentation() {
            return presentation;
        }
    }

    public static class UsageBean {
        /**
         * Written in snake case to match its JSON key; renaming the field would stop the parser
         * from filling it.
         */
        private String usage_type;

        public String getUsage_type() {
            return usage_type;
        }
    }

    /**
     * Each named slot is null when the config omits it. others holds any further slots in the
     * order the JSON lists them.
     */
    public static class AdsBean {
        private ADBean gbjs;
        private ADBean gbjsFeedsLarge;
        private ADBean gbjsFeedsSmall;
        private ADBean luckwind;
        private ADBean exitad;
        private List<ADBean> others;

        public ADBean getGbjs() {
            return gbjs;
        }

        public ADBean getGbjsFeedsLarge() {
            return gbjsFeedsLarge;
        }

        public ADBean getGbjsFeedsSmall() {
            return gbjsFeedsSmall;
        }

        public ADBean getLuckwind() {
            return luckwind;
        }

        public ADBean getExitad() {
            return exitad;
        }

        public List<ADBean> getOthers() {
            return others;
        }
    }

    public static class YwBean {
        private List<ADBean> adBeanList;

        public List<ADBean> getAdBeanList() {
            return adBeanList;
        }
    }

    /**
     * Material places named like the ad slots; each MaterialBean carries only an id.
     */
    public static class MaterialConfigBean {
        private MaterialBean enter;
        private MaterialBean luckwind;
        private MaterialBean exit;
        private List<MaterialBean> others;

        public MaterialBean getEnter() {
            return enter;
        }

        public MaterialBean getLuckwind() {
            return luckwind;
        }

        public MaterialBean getExit() {
            return exit;
        }

        public List<MaterialBean> getOthers() {
            return others;
        }
    }

    public static class MaterialBean {
        /**
         * 0 when the key is absent.
         */
        private int davinciId;

        public int getDavinciId() {
            return davinciId;
        }
    }

    /**
     * One ad slot: its source name, mediation id, type and the placement ids of each network.
     */
    public static class ADBean {
        private String sourceName;
        /**
         * Mediation slot id; 0 when the key is absent.
         */
        private int davinciId;
        /**
         * Ad kind name that isAdCanUse tests for emptiness; AdType lists the names the code
         * defines.
         */
        private String type;
        /**
         * Kept as the text written in the JSON; this class does not parse it to a number.
         */
        private String loadCount;
        private String bannerSize;
        /**
         * Both flags default to false when their keys are absent.
         */
        private boolean ywOpen;
        private boolean preCache;
        /**
         * Per-network placement ids; each is null when the slot has no placement on that network.
         */
        private String facebookPlacement;
        private String admobUnit;
        private String flurrySpace;
        private String pubnativePlacement;
        private String mobvistaUnit;
        private String yeahMobiPlacement;
        private String inneractivePlacement;
        private String avocarrotPlacement;
        private String mopubNative;
        private String mopubNativeBanner;

        public String getSourceName() {
            return sourceName;
        }

        public int getDavinciId() {
            return davinciId;
        }

        public String getType() {
            return type;
        }

        public String getLoadCount() {
            return loadCount;
        }

        public String getBannerSize() {
            return bannerSize;
        }

        public boolean isYwOpen() {
            return ywOpen;
        }

        public boolean isPreCache() {
            return preCache;
        }

        public String getFacebookPlacement() {
            return facebookPlacement;
        }

        public String getAdmobUnit() {
            return admobUnit;
        }

        public String getFlurrySpace() {
            return flurrySpace;
        }

        public String getPubnativePlacement() {
            return pubnativePlacement;
        }

        public String getMobvistaUnit() {
            return mobvistaUnit;
        }

        public String getYeahMobiPlacement() {
            return yeahMobiPlacement;
        }

        public String getInneractivePlacement() {
            return inneractivePlacement;
        }

        public String getAvocarrotPlacement() {
            return avocarrotPlacement;
        }

        public String getMopubNative() {
            return mopubNative;
        }

        public String getMopubNativeBanner() {
            return mopubNativeBanner;
        }

        @Override
        public String toString() {
            // Prints only the identifying fields, not the per-network placement ids.
            return "ADBean{sourceName=" + sourceName + ", davinciId=" + davinciId + ", type=" + type + "}";
        }
    }
}
