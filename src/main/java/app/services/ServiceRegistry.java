package app.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's services, registered by name when the app starts.
 */
public final class ServiceRegistry {

  private static final Map<String, Object> services = new ConcurrentHashMap<>();

  private ServiceRegistry() {}

  public static void register(String name, Object service) {
    services.put(name, service);
  }

  /** The service registered under the name, or null. */
  public static Object get(String name) {
    return services.get(name);
  }
}
