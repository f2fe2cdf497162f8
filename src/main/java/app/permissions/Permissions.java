package app.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's runtime permissions: whether one is granted, and who holds on to them.
 */
public class Permissions {

  /** A holder of the permissions, kept while it runs. */
  public interface Listener {
  }

  private final Set<Listener> listeners = new CopyOnWriteArraySet<>();

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  /** Whether the given permission is granted to the app. */
  public boolean isGranted(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  /** Whether a location permission, fine or coarse, is granted. */
  public boolean isLocationGranted(Context context) {
    return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
        || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
  }
}
