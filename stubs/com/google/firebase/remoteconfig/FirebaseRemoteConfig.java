/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config is not served). It keeps
 * the in-app defaults; there is no backend here, so a fetch brings nothing new and activate has
 * nothing to activate.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

  private static FirebaseRemoteConfig instance;

  private final Context context;
  private final Map<String, String> defaults = new HashMap<>();

  private FirebaseRemoteConfig(Context context) {
    this.context = context;
  }

  /** The instance of the default FirebaseApp, which must be initialised. */
  public static synchronized FirebaseRemoteConfig getInstance() {
    if (instance == null) {
      instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
    }
    return instance;
  }

  /** Reads the defaults from an XML resource of entry elements, each with a key and a value. */
  public Task<Void> setDefaultsAsync(int resourceId) {
    try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
      String tag = null;
      String key = null;
      for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
        if (event == XmlResourceParser.START_TAG) {
          tag = parser.getName();
        } else if (event == XmlResourceParser.TEXT && "key".equals(tag)) {
          key = parser.getText();
        } else if (event == XmlResourceParser.TEXT && "value".equals(tag)) {
          defaults.put(key, parser.getText());
        }
      }
      return Tasks.forResult(null);
    } catch (Exception e) {
      return Tasks.forException(e);
    }
  }

  public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
    return Tasks.forResult(null);
  }

  /** Returns false: no fetched values are waiting. */
  public Task<Boolean> activate() {
    return Tasks.forResult(false);
  }
}
