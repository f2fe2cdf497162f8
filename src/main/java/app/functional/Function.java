/*
 * Maps one value to another and may throw checked exceptions.
 */
package app.functional;

public interface Function<T, R> {

  R apply(T t) throws Exception;

}
