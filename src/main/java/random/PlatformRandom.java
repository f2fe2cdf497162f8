package random;

import ralveria.ThreadLocalRandomProvider;

/**
 * The platform's default random source.
 */
public final class PlatformRandom {

  public static final PlatformRandom INSTANCE = new PlatformRandom();

  private PlatformRandom() {}

  /** A RandomBase that draws from the calling thread's ThreadLocalRandom. */
  public RandomBase defaultRandom() {
    RandomProvider provider = new ThreadLocalRandomProvider();
    return new RandomBase() {
      @Override
      public int nextBits() {
        return provider.getRandom().nextInt();
      }
    };
  }
}
