package com.daltedex.business.func.firebase.dynamiclink;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's deep-link routes (link name to screen).
 */
public class DeepLinkHandler {
    private final List<LinkData> mLinkData = new ArrayList<>();

    public void registerLinkData(List<LinkData> datas) {
        mLinkData.clear();
        mLinkData.addAll(datas);
    }
}
