package x3;

/**
 * A cache that CacheDataSourceFactory hands on with its upstream factory.
 */
public class c_2 {
}
