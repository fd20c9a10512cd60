/*
 * Singleton adapter that hands itself to bbase.Ext and, on the first init call, starts
 * com.daltedex.tark.yw.YWManager with a new BBaseYWSetting; destroy, create and doTest do nothing.
 */
package com.daltedex.business.func.yw;

import com.daltedex.business.bbase;

/**
 * Description yw 模块接入类
 */

public final class YWManagerImpl implements YWManager {

    private YWManagerImpl() {
    }

    private static volatile YWManagerImpl instance;

    private static final Object lock = new Object();
    private static boolean isInitComplete = false;

    public static boolean isInitComplete() {
        return isInitComplete;
    }

    /**
     * Double-checked locking on lock with the volatile field creates one instance; setYwManager
     * runs on every call, not only the first.
     */
    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new YWManagerImpl();
                }
            }
        }
        bbase.Ext.setYwManager(instance);
    }

    /**
     * 只初始化一次
     */
    @Override
    public void init() {
        // The flag is set before the library call, so later calls skip initialization even if that
        // call throws.
        if (!isInitComplete()) {
            isInitComplete = true;
            BBaseYWSetting serverSettings = new BBaseYWSetting();
            com.daltedex.tark.yw.YWManager.getInst().init(bbase.app(), serverSettings);
        }

    }

    //空实现
    @Override
    public void destroy() {

    }

    @Override
    public void create() {

    }

    @Override
    public void doTest() {

    }
}
