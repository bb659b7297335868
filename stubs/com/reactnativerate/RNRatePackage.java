// Stand-in for the npm package react-native-rate, which ships as sources only: a React Native package
// with no modules.
package com.reactnativerate;

public class RNRatePackage implements com.facebook.react.ReactPackage {
}
