package app.upstream;

/**
 * A factory of data sources.
 */
public interface DataSourceFactory {
}
