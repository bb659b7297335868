// Stand-in for the npm package react-native-webview, which ships as sources only: a React Native package
// with no modules.
package com.reactnativecommunity.webview;

public class RNCWebViewPackage implements com.facebook.react.ReactPackage {
}
