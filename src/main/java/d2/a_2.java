package d2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's services, registered by name when the app starts.
 */
public final class a_2 {

  private static final Map<String, Object> services = new ConcurrentHashMap<>();

  private a_2() {}

  public static void register(String name, Object service) {
    services.put(name, service);
  }

  /** The service registered under the name, or null. */
  public static Object a(String name) {
    return services.get(name);
  }
}
