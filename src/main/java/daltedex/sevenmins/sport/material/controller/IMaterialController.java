package daltedex.sevenmins.sport.material.controller;

import daltedex.sevenmins.sport.material.listener.MaterialAdListener;

/**
 * One ad place: load it, hear how the load went, release it.
 */
public interface IMaterialController {

    void setAdListener(MaterialAdListener listener);

    void load();

    void destroy();
}
