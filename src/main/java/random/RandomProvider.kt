package random

import java.util.Random

/**
 * Hands out the java.util.Random that random numbers are drawn from.
 */
abstract class RandomProvider {
    abstract fun getRandom(): Random
}
