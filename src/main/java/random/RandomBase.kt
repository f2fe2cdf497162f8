package random

import java.io.Serializable

/**
 * Random-bit source whose companion, usable as RandomBase.Default, forwards nextBits to a
 * platform-supplied default instance.
 */
public abstract class RandomBase {
    public abstract fun nextBits(): Int

    public companion object Default : RandomBase(), Serializable {
        private val defaultRandom: RandomBase = PlatformRandom.INSTANCE.defaultRandom()

        override fun nextBits(): Int = defaultRandom.nextBits()
    }
}
