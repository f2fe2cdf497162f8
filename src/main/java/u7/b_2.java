package u7;

import ralveria.ThreadLocalRandomProvider;
import random.RandomBase;
import random.RandomProvider;

/**
 * The platform's default random source.
 */
public final class b_2 {

  public static final b_2 a = new b_2();

  private b_2() {}

  /** A RandomBase that draws from the calling thread's ThreadLocalRandom. */
  public RandomBase b() {
    RandomProvider provider = new ThreadLocalRandomProvider();
    return new RandomBase() {
      @Override
      public int nextBits() {
        return provider.getRandom().nextInt();
      }
    };
  }
}
