// Stand-in for the npm package @sentry/react-native, which ships as sources only: a React Native package
// with no modules.
package io.sentry.react;

public class RNSentryPackage implements com.facebook.react.ReactPackage {
}
