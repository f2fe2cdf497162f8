/*
 * Single-argument test that may throw any checked exception.
 */
package app.functional;

public interface Predicate<T> {

  boolean test(T t) throws Exception;

}
