/*
 * Maps each ad placement to a material id read from the account configuration and decides whether
 * the placement may show. Three placements override getMaterialId to read their own dedicated
 * entry, while the rest use pos as an index into the shared list from getOthers(). No constant
 * overrides isOpen, so every placement needs the ads setting on and, when a switch name is set,
 * that remote switch open.
 */
package daltedex.sevenmins.sport.material;

import android.text.TextUtils;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.SMSettings;

import java.util.List;

/**
 * 投放总表
 * <p>
 * 注意：
 * 1、ENTER_APP,LUCK_WIND,EXIT_APP这三个广告位的material信息通过bbase.account().getMaterial().getxxxx()获取
 * 2、其他广告位的"pos"值为bbase.account().getMaterial().getOthers()列表中的下标
 */
public enum FnMaterial {
    /**
     * pos -1 keeps this constant out of the shared list, and its override reads the dedicated
     * enter entry instead.
     */
    ENTER_APP(-1) {
        @Override
        public int getMaterialId() {
            return bbase.account().getMaterial().getEnter().getDavinciId();
        }
    },
    LUCK_WIND(-1) {
        @Override
        public int getMaterialId() {
            return bbase.account().getMaterial().getLuckwind().getDavinciId();
        }
    },

    EXIT_APP(-1) {
        @Override
        public int getMaterialId() {
            return bbase.account().getMaterial().getExit().getDavinciId();
        }
    },
    SEVEN_COMPLETE_INTERSTITIAL(0),
    SEVEN_WORKOUT_0(1),
    SEVEN_PAUSE_PROGRAM(2),
    SEVEN_ALL_BANNER(3),
    SEVEN_FINISH_NATIVE(4),
    SEVEN_ENTER_FULL_INTERSTITIAL(5),
    SEVEN_ENTER_FULL_INTERSTITIAL_BY_HADES_STRATEGY(6),
    SEVEN_EXIT_PROGRAM(7),
    SEVEN_FEEDS_FIRST(8),
    SEVEN_FEEDS_OTHER(9),
    abs_popup_enter_interstitial(10),
    abs_popup_back_native(11),
    ABS_POPUP_BACK_INTERSTITIAL(12),
    VeeU_immersivetop(13),
    ;

    private FnMaterial(int pos, String switchName) {
        this.pos = pos;
        this.switchName = switchName;
    }

    private FnMaterial(int pos) {
        this.pos = pos;
    }

    /**
     * Index into the getOthers() list; each constant with a negative value overrides
     * getMaterialId.
     */
    private int pos;
    /**
     * Stays null for every constant here, since all use the one-argument constructor, and isOpen
     * treats that as no switch to check.
     */
    private String switchName;

    public boolean isOpen() {
        boolean isAdsShow = SMSettings.getInstance().shouldShowAds();
        // A null or empty switch name skips the remote switch; otherwise the switch is asked with
        // false as its default.
        boolean openSwitch = TextUtils.isEmpty(switchName) || bbase.switches().isSwitchOpen(switchName, false);
        return isAdsShow && openSwitch;

    }

    public int getMaterialId() {
        int materialId = 0;
        // Returns 0 when pos is negative, the list is null, pos is past its end or the entry is
        // null; e.g. SEVEN_FEEDS_OTHER (pos 9) with an 8-entry list gives 0.
        if (pos >= 0) {
            List<AccountConfig.MaterialBean> materialBeans = bbase.account().getMaterial().getOthers();
            if (materialBeans != null && pos < materialBeans.size()) {
                AccountConfig.MaterialBean bean = materialBeans.get(pos);
                if (bean != null) {
                    materialId = bean.getDavinciId();
                }
            }
        }
        return materialId;
    }
}
