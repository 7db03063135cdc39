package com.meldatra.app;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

/**
 * Sets up install attribution once per process, before any activity is created.
 */
public class AppApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Every callback is empty, so conversion and deep-link results are delivered but ignored.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                /* Successful conversion from the server (provides Install Conversion data) */
            }
            @Override
            public void onInstallConversionFailure(String errorMessage) {
                /* Error connecting to the server to get Install Conversion data */
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                /* Successful Direct Deep Link data */
            }
            @Override
            public void onAttributionFailure(String errorMessage) {
                /* Error connecting to the server to get Direct Deep Link data */
            }
        };

        // The instance is initialised first, and the other two calls then use it; the key and the
        // uninstall sender id come from string resources.
        AppsFlyerLib.getInstance().init(getString(R.string.appsFlyerKey), conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().enableUninstallTracking(getString(R.string.senderId));
        AppsFlyerLib.getInstance().startTracking(this);
    }
}
