package app.upstream;

import com.google.android.exoplayer2.upstream.DataSource;

import x3.b_2;
import x3.c_2;

/**
 * A {@link DataSourceFactory} holding an upstream {@link a_2.a_3}.
 */
public final class CacheDataSourceFactory implements DataSourceFactory {

  private final c_2 cache;
  private final DataSource.Factory upstreamFactory;
  private final int flags;

  /**
   * @param upstreamFactory The upstream {@link a_2.a_3}.
   */
  public CacheDataSourceFactory(DataSource.Factory upstreamFactory) {
    // Defaults the flags to 1.
    this(upstreamFactory, 1);
  }

  /**
   * @param upstreamFactory The upstream {@link a_2.a_3}.
   * @param flags The flags.
   */
  public CacheDataSourceFactory(DataSource.Factory upstreamFactory,
      int flags) {
    // Uses b_2.a as the cache when none is given.
    this(b_2.a, upstreamFactory, flags);
  }

  /**
   * @param cache The cache.
   * @param upstreamFactory The upstream {@link a_2.a_3}.
   * @param flags The flags.
   */
  public CacheDataSourceFactory(
      c_2 cache, DataSource.Factory upstreamFactory,
      int flags) {
    this.cache = cache;
    this.upstreamFactory = upstreamFactory;
    this.flags = flags;
  }

}
