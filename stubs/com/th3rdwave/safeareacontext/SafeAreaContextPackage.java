// Stand-in for the npm package react-native-safe-area-context, which ships as sources only: a React Native package
// with no modules.
package com.th3rdwave.safeareacontext;

public class SafeAreaContextPackage implements com.facebook.react.ReactPackage {
}
