package app.upstream;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A {@link DataSourceFactory} holding an upstream {@link DataSource.Factory}.
 */
public final class CacheDataSourceFactory implements DataSourceFactory {

  private final Cache cache;
  private final DataSource.Factory upstreamFactory;
  private final int flags;

  /**
   * @param upstreamFactory The upstream {@link DataSource.Factory}.
   */
  public CacheDataSourceFactory(DataSource.Factory upstreamFactory) {
    // Defaults the flags to 1.
    this(upstreamFactory, 1);
  }

  /**
   * @param upstreamFactory The upstream {@link DataSource.Factory}.
   * @param flags The flags.
   */
  public CacheDataSourceFactory(DataSource.Factory upstreamFactory,
      int flags) {
    // Uses DefaultCache.INSTANCE as the cache when none is given.
    this(DefaultCache.INSTANCE, upstreamFactory, flags);
  }

  /**
   * @param cache The cache.
   * @param upstreamFactory The upstream {@link DataSource.Factory}.
   * @param flags The flags.
   */
  public CacheDataSourceFactory(
      Cache cache, DataSource.Factory upstreamFactory,
      int flags) {
    this.cache = cache;
    this.upstreamFactory = upstreamFactory;
    this.flags = flags;
  }

}
