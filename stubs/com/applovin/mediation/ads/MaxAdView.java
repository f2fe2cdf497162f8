/*
 * Stand-in for AppLovin MAX's banner view (com.applovin:applovin-sdk is not served): a plain empty
 * view; no ad is ever served.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxAdView extends FrameLayout {

  public MaxAdView(String adUnitId, Context context) {
    super(context);
  }

  public void destroy() {
    removeAllViews();
  }
}
