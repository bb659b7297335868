// Stand-in for the npm package react-native-onesignal, which ships as sources only: a React Native package
// with no modules.
package com.geektime.rnonesignalandroid;

public class ReactNativeOneSignalPackage implements com.facebook.react.ReactPackage {
}
