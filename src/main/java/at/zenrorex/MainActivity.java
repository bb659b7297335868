/*
 * Hosts the React Native UI under the registered JavaScript component "KroneNative" and gives it a
 * plain default delegate.
 */
package at.zenrorex;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "KroneNative";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {};
    }
}
