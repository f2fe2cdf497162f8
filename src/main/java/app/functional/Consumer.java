/*
 * Single-argument action that may throw any checked exception.
 */
package app.functional;

public interface Consumer<T> {

  void accept(T t) throws Exception;

}
