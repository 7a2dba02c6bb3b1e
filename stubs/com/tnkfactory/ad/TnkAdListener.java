/*
 * Stand-in for the Tnk ad SDK's ad event listener (com.tnkfactory.ad.TnkAdListener): the four events the
 * cocos2d-x plugin forwards to the engine.
 */
package com.tnkfactory.ad;

public interface TnkAdListener {
    void onClose(int type);

    void onFailure(int type);

    void onLoad();

    void onShow();
}
