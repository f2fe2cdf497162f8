package app.upstream;

/**
 * A cache that CacheDataSourceFactory hands on with its upstream factory.
 */
public class Cache {
}
