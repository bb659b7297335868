// Stand-in for React Native (its JavaScript engine and renderer are native libraries that cannot
// run here): only the members this app calls, keeping React Native's names. No JavaScript runs.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
