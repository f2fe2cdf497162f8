package random

import java.util.Random

/**
 * Returns whatever Random implStorage.get() yields.
 */
internal class ImplRandomProvider : RandomProvider() {
    private val implStorage = ImplStorage<Random>()

    override fun getRandom(): Random {
        return implStorage.get()
    }
}
