package random

import java.util.Random

/**
 * Keeps one Random for each thread, made the first time that thread asks for it.
 */
internal class ImplStorage<T : Random> : ThreadLocal<T>() {
    @Suppress("UNCHECKED_CAST")
    override fun initialValue(): T = Random() as T
}
