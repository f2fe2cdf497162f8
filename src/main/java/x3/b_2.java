package x3;

/**
 * Holds the default cache, used where none is given.
 */
public final class b_2 {

  public static final c_2 a = new c_2();

  private b_2() {}
}
