/*
 * Stand-in for the AppLovin SDK (com.applovin:applovin-sdk is not served), an ad service: it serves
 * no ads. Initialisation reports back on the main thread, as the SDK does.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {

  public interface SdkInitializationListener {
    void onSdkInitialized(AppLovinSdkConfiguration configuration);
  }

  private static AppLovinSdk instance;

  private String mediationProvider;

  public static synchronized AppLovinSdk getInstance(Context context) {
    if (instance == null) instance = new AppLovinSdk();
    return instance;
  }

  public String getMediationProvider() {
    return mediationProvider;
  }

  public void setMediationProvider(String mediationProvider) {
    this.mediationProvider = mediationProvider;
  }

  public void initializeSdk(SdkInitializationListener listener) {
    new Handler(Looper.getMainLooper()).post(
        () -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
  }
}
