// Stand-in for the npm package react-native-device-info, which ships as sources only: a React Native package
// with no modules.
package com.learnium.RNDeviceInfo;

public class RNDeviceInfo implements com.facebook.react.ReactPackage {
}
