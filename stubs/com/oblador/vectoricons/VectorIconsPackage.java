// Stand-in for the npm package react-native-vector-icons, which ships as sources only: a React Native package
// with no modules.
package com.oblador.vectoricons;

public class VectorIconsPackage implements com.facebook.react.ReactPackage {
}
