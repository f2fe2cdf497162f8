package e2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's runtime permissions: whether one is granted, and who holds on to them.
 */
public class a_2 {

  /** A holder of the permissions, kept while it runs. */
  public interface a_3 {
  }

  private final Set<a_3> listeners = new CopyOnWriteArraySet<>();

  public void a(a_3 listener) {
    listeners.add(listener);
  }

  public void c(a_3 listener) {
    listeners.remove(listener);
  }

  /** Whether the given permission is granted to the app. */
  public boolean b(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  /** Whether a location permission, fine or coarse, is granted. */
  public boolean e(Context context) {
    return b(context, Manifest.permission.ACCESS_FINE_LOCATION)
        || b(context, Manifest.permission.ACCESS_COARSE_LOCATION);
  }
}
