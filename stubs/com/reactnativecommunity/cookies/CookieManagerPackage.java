// Stand-in for the npm package @react-native-community/cookies, which ships as sources only: a React Native package
// with no modules.
package com.reactnativecommunity.cookies;

public class CookieManagerPackage implements com.facebook.react.ReactPackage {
}
