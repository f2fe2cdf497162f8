package app.startup;

import android.content.Context;

import app.permissions.Permissions;
import app.services.ServiceRegistry;

import com.orhanobut.hawk.Hawk;

/**
 * The app's own start-up, run once from FLApp.onCreate.
 */
public final class AppStartup {

  public static final AppStartup INSTANCE = new AppStartup();

  private AppStartup() {}

  public void init(Context context) {
    Hawk.init(context).build();
    ServiceRegistry.register("PERMISSIONS", new Permissions());
  }
}
