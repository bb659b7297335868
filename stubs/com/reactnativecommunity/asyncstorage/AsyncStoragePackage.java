// Stand-in for the npm package @react-native-community/async-storage, which ships as sources only: a React Native package
// with no modules.
package com.reactnativecommunity.asyncstorage;

public class AsyncStoragePackage implements com.facebook.react.ReactPackage {
}
