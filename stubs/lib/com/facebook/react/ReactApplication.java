// Stand-in for React Native's ReactApplication (no registry serves the React Native version the app calls).
// The Application that hosts React screens hands out its ReactNativeHost.
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
