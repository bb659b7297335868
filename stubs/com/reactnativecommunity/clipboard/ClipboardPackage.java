// Stand-in for the npm package @react-native-community/clipboard, which ships as sources only: a React Native package
// with no modules.
package com.reactnativecommunity.clipboard;

public class ClipboardPackage implements com.facebook.react.ReactPackage {
}
