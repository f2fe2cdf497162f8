/*
 * Checks where the random package gets its source of randomness. RandomBase.nextBits reads from
 * ThreadLocalRandom.current(), ThreadLocalRandomProvider returns that same object, and
 * ImplRandomProvider keeps one instance per thread.
 */
package random

import org.junit.Assert.*
import org.junit.Test
import org.mockito.Mockito.*
import ralveria.ThreadLocalRandomProvider
import java.util.concurrent.ThreadLocalRandom
import kotlin.concurrent.thread

class RandomTest {
    @Test
    fun defaultDrawsFromThreadLocalRandom() {
        // Every call on this mock answers 42. mockStatic redirects ThreadLocalRandom.current()
        // only inside use, and closing it restores the real method.
        val random = mock(ThreadLocalRandom::class.java) { 42 }
        mockStatic(ThreadLocalRandom::class.java).use {
            it.`when`<ThreadLocalRandom> { ThreadLocalRandom.current() }.thenReturn(random)
            assertEquals(42, RandomBase.nextBits())
        }
    }

    @Test
    fun threadLocalProvider() {
        assertSame(ThreadLocalRandom.current(), ThreadLocalRandomProvider().getRandom())
    }

    @Test
    fun implProviderKeepsOneRandomPerThread() {
        val provider = ImplRandomProvider()
        val random = provider.getRandom()
        assertSame(random, provider.getRandom())
        var other: Any = random
        // join() makes sure other has been set on the second thread before it is compared.
        thread { other = provider.getRandom() }.join()
        assertNotSame(random, other)
    }
}
