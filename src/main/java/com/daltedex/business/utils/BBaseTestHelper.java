/*
 * Collects the ad positions from the account configuration and sends a text listing of their
 * placement ids in one GET request. The constructor runs reloadAD to build mAdPositionList. logTxt
 * then walks that list through resetAdInfo, which calls addT once per filled placement field to
 * append a comma-separated row to t_all, and sends t_all as parameter aa. e is a separate helper
 * that splits long text across several Log.e calls.
 */
package com.daltedex.business.utils;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.business.config.AdType;
import com.daltedex.business.net.DaltedexResult;
import com.daltedex.business.net.VolleyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BBaseTestHelper {

    /**
     * Positions kept after reloadAD removes duplicates by source name.
     */
    private List<AccountConfig.ADBean> mAdPositionList;

    /**
     * t1 to t4 hold only the current row's parts; t_all accumulates every row and is never
     * cleared.
     */
    String t1 = "",t2 = "",t3 = "",t4 = "",t_all = "";
   public BBaseTestHelper(){
        reloadAD();
    }

    /**
     * Each row reads pkg,source,label_type,id followed by a newline; for example, a native
     * position gives "<pkg>,<source>,<label>_native,<id>".
     */
    private void addT(AccountConfig.ADBean p,String t3add,boolean isWithType,String id){
        t1 = bbase.account().getPkg()+",";
        t2 = p.getSourceName()+",";
        t3 = t3add;
        if(isWithType){t3 = t3+"_"+getType(p);}
        t3 = t3 + ",";
        t4 = id;
        t_all = t_all+t1+t2+t3+t4+"\n";
    }

    public static void e(String tag, String code) {
        if (tag == null || tag.length() == 0
                || code == null || code.length() == 0)
            return;

        // Text longer than 3072 chars is printed in 3072-char pieces with the remainder last, so
        // 7000 chars print as 3072, 3072 and 856.
        int segmentSize = 3 * 1024;
        long length = (long) code.length();
        if (length <= segmentSize) {// 长度小于等于限制直接打印
            Log.e(tag, code);
        } else {
            while (code.length() > segmentSize) {// 循环分段打印日志
                String segment = code.substring(0, segmentSize);
                code = code.substring(segmentSize);
                Log.e(tag, segment);
            }
            Log.e(tag, code);
        }
    }

    /**
     * Maps the AdType names for native, interstitial and banner to short words. An empty or
     * unknown type logs an error and gives "", so the label ends in "_".
     */
    private String getType(AccountConfig.ADBean AdBean) {
        if (TextUtils.isEmpty(AdBean.getType())) {
            bbase.loge("Ad type is not allowed to be empty");
            return "";
        } else if (AdBean.getType().equals(AdType.ad_native.name())) {
            return "native";
        } else if (AdBean.getType().equals(AdType.ad_interstitial.name())) {
            return "interstitial";
        } else if (AdBean.getType().equals(AdType.ad_banner.name())) {
            return "banner";
        } else {
            bbase.loge("Ad type " + AdBean.getType() + " is not allowed.Set it to native, banner, or interstitial");
        }
        return "";
    }

    private void reloadAD() {
        List<AccountConfig.ADBean> adList = new ArrayList<>();
        // Each source sits in its own try, so a missing section or a failed lookup only skips that
        // source. The gbjs position is included only when the init config enables it.
        try {
            if (bbase.account().getInit().isGbjs() && bbase.account().getAds().getGbjs() != null) {
                adList.add(bbase.account().getAds().getGbjs());
            }
        } catch (Exception igv) {
            igv.printStackTrace();
        }

        try {
            if (bbase.account().getAds().getExitad() != null)
                adList.add(bbase.account().getAds().getExitad());
        } catch (Exception igv) {
            igv.printStackTrace();
        }

        try {
            adList.addAll(bbase.account().getAds().getOthers());
        } catch (Exception igv) {
            igv.printStackTrace();
        }

        try {
            // Positions with the same source name collapse to the last one seen, and a null or
            // empty name drops the position. The result follows HashMap order, not config order.
            HashMap<String, AccountConfig.ADBean> adBeanMap = new HashMap<>();
            for (AccountConfig.ADBean adBean : adList) {
                String key = adBean.getSourceName();
                if (key != null && !key.equals(""))
                    adBeanMap.put(key, adBean);
            }
            mAdPositionList = new ArrayList<>(adBeanMap.values());
            adBeanMap.clear();

        } catch (Exception igv) {
            igv.printStackTrace();
        }
    }

    /**
     * Each non-empty placement field adds one row labelled with its network tag, so a position can
     * yield several rows or none.
     */
    private void resetAdInfo(AccountConfig.ADBean AddBean) {
        if (!TextUtils.isEmpty(AddBean.getFacebookPlacement())) {
            addT(AddBean,"facebook",true,AddBean.getFacebookPlacement());
        }
        if (!TextUtils.isEmpty(AddBean.getAdmobUnit())) {
            addT(AddBean,"admob",true,AddBean.getAdmobUnit());
        }
        if (!TextUtils.isEmpty(AddBean.getFlurrySpace())) {
            addT(AddBean,"flurry",true,AddBean.getFlurrySpace());
        }
        if (!TextUtils.isEmpty(AddBean.getPubnativePlacement())) {
            addT(AddBean,"pubnative",true,AddBean.getPubnativePlacement());
        }
        if (!TextUtils.isEmpty(AddBean.getMobvistaUnit())) {
            addT(AddBean,"mobvista",true,AddBean.getMobvistaUnit());
        }
        if (!TextUtils.isEmpty(AddBean.getYeahMobiPlacement())) {
            addT(AddBean,"yeahmobi",true,AddBean.getYeahMobiPlacement());
        }
        if (!TextUtils.isEmpty(AddBean.getInneractivePlacement())) {
            addT(AddBean,"inner",true,AddBean.getInneractivePlacement());
        }
        if (!TextUtils.isEmpty(AddBean.getAvocarrotPlacement())) {
            addT(AddBean,"avocarrort",true,AddBean.getAvocarrotPlacement());
        }
        if (!TextUtils.isEmpty(AddBean.getMopubNative())) {
            addT(AddBean,"mopubnative",true,AddBean.getMopubNative());
        }
        if(!TextUtils.isEmpty(AddBean.getMopubNativeBanner())) {
            addT(AddBean,"mopubbanner",true,AddBean.getMopubNativeBanner());
        }
    }

    /**
     * Because t_all is not reset, a second call sends the earlier rows again along with fresh
     * copies.
     */
    public void logTxt(){
        for (AccountConfig.ADBean ad : mAdPositionList) {
            resetAdInfo(ad);
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("aa",t_all.toString());
        // The whole listing goes as one query parameter to a fixed external URL; success and error
        // are both ignored.
        bbase.http().doRequestByGet("http://www.baidu.com", param, new VolleyCallback() {
            @Override
            public void onSuccess(DaltedexResult result) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
}
