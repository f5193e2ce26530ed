/*
 * Sets up the app process once. onCreate reads the tablet flag, starts the preference and file
 * tools and the LViS cache folder, then builds the dependency factory and the analytics tracker
 * into public statics that screens read directly. React Native runs through a single host whose
 * one package builds the ReactBridge module from the core component's audio delegate. Building
 * that module therefore depends on onCreate having already set daggerComponentFactory.
 */
package co.evrato.fancompanion;

import android.app.Application;

import androidx.annotation.NonNull;

import co.evrato.fancompanion.injection.DaggerComponentFactory;
import co.evrato.fancompanion.react.ReactBridge;
import co.evrato.fancompanion.services.analytics.Analytics;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.SecureFileTools;
import co.evrato.mercury.tools.SecurePrefsTools;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

import uk.co.evrato.lvis.core.LViS;

/**
 * The application: sets the app-wide statics the screens read, starts the tools that need a
 * context, and hosts React Native, whose only native module is the app's ReactBridge.
 */
public class RMApplication extends Application implements ReactApplication {

    public static final String TAG = "RMApplication";

    /**
     * Read from a boolean resource, so it follows whichever resource qualifier the device matches;
     * DiscoverSeeAllFragment uses it to choose three grid columns instead of two.
     */
    public static boolean isTablet;
    public static Analytics sGlobalAnalyticsTracker;
    public static DaggerComponentFactory daggerComponentFactory;
    /**
     * The live bridge module, set when React Native creates it; null until then.
     */
    public static ReactBridge reactBridge;
    /**
     * Set by push registration once the settings name the SNS credentials.
     */
    public static AmazonSNSClient sAmazonSNSClient;

    /**
     * One host for the whole process, built with the application as its context; React Native asks
     * it for packages when it creates its instance.
     */
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.<ReactPackage>singletonList(new AppReactPackage());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        isTablet = getResources().getBoolean(R.bool.isTablet);
        PrefsTools.init(this);
        SecurePrefsTools.init(this);
        SecureFileTools.init(this);
        // Enmasse keeps its session and settings digest in this folder.
        LViS.getInstance().setCacheDir(getCacheDir().getPath());
        daggerComponentFactory = new DaggerComponentFactory(this);
        sGlobalAnalyticsTracker = Analytics.getInstance(this);
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    /**
     * Creates the ReactBridge module with the app's shared audio player and hands it to
     * {@link #reactBridge}.
     */
    private class AppReactPackage implements ReactPackage {
        @NonNull
        @Override
        public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
            // Runs each time React Native builds its modules and replaces the static with the
            // newest bridge, so readers should fetch reactBridge again rather than keep an older
            // reference.
            reactBridge = new ReactBridge(reactContext,
                    daggerComponentFactory.provideCoreComponent().getAudioDelegate());
            return Collections.<NativeModule>singletonList(reactBridge);
        }
    }
}
