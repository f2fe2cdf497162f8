package app.upstream;

/**
 * Holds the default cache, used where none is given.
 */
public final class DefaultCache {

  public static final Cache INSTANCE = new Cache();

  private DefaultCache() {}
}
