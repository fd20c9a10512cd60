/*
 * Registers the deep-link routes with bbase's dynamic link manager; call registerLinkData before
 * links need to be resolved.
 */
package daltedex.sevenmins.sport.bbase;

import com.daltedex.business.bbase;
import com.daltedex.business.func.firebase.dynamiclink.DeepLinkHandler;
import com.daltedex.business.func.firebase.dynamiclink.LinkData;

import daltedex.sevenmins.sport.activity.FireBaseDeepLinkProxyActivity;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkHelper {
    public static final String TAG = DeepLinkHandler.class.getSimpleName();
    public static void registerLinkData(){
        List<LinkData> datas = new ArrayList<>();
        // Links keyed "CourseSwap" are routed to FireBaseDeepLinkProxyActivity.
        datas.add(new LinkData("CourseSwap", FireBaseDeepLinkProxyActivity.class));
        bbase.dynamicLinkManager().registerLinkData(datas);
    }
}
