/*
 * Lifecycle contract with init, destroy, create and test hooks for the yw module.
 */
package com.daltedex.business.func.yw;

public interface YWManager {
    void init();
    void destroy();
    void create();
    void doTest();
}
