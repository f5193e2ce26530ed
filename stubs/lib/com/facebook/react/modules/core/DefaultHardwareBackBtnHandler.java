// Stand-in for React Native's DefaultHardwareBackBtnHandler: what a host does with Back when JavaScript does not
// handle it.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
