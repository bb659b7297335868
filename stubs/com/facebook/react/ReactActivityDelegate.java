// Stand-in for React Native (its JavaScript engine and renderer are native libraries that cannot
// run here): only the members this app calls, keeping React Native's names. No JavaScript runs.
// The host's part of loading the app: the native modules of every package of the application's
// ReactNativeHost are created on one context, which is told the current activity.
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;
    private ReactApplicationContext mReactContext;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mMainComponentName;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return mReactContext;
    }

    protected void onCreate() {
        ReactNativeHost host = ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
        mReactContext = new ReactApplicationContext(mActivity.getApplicationContext());
        for (ReactPackage reactPackage : host.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                mReactContext.addNativeModule(module);
            }
        }
    }

    protected void onResume() {
        mReactContext.onHostResume(mActivity);
    }

    protected void onPause() {
        mReactContext.onHostPause();
    }
}
