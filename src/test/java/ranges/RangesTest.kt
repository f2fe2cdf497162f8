/*
 * Pins the behaviour of Kotlin's IntRange and its helpers: inclusive bounds, equality of empty
 * ranges, iterator exhaustion, coercion, and stepped and descending progressions.
 */
package ranges

import org.junit.Assert.*
import org.junit.Test

class RangesTest {
    @Test
    fun rangeContainsComparesAndPrints() {
        val range = IntRange(1, 3)
        // Both ends are included: for 1..3, 1 and 3 are in, while 0 and 4 are out.
        assertEquals(listOf(false, true, true, false), listOf(0, 1, 3, 4).map(range::contains))
        assertEquals(IntRange(1, 3), range)
        assertNotEquals(IntRange(1, 4), range)
        assertEquals("1..3", range.toString())
    }

    @Test
    fun emptyRangesAreEqual() {
        // Every empty range equals every other, whatever its bounds, and each hashes to -1.
        assertEquals(IntRange(1, 0), IntRange(5, 1))
        assertEquals(-1, IntRange(5, 1).hashCode())
        // 1..1 holds one element, so it is not empty.
        assertNotEquals(IntRange.EMPTY, IntRange(1, 1))
    }

    @Test
    fun iteratorStopsAtLastElement() {
        val iterator = IntRange(1, 3).iterator()
        assertEquals(listOf(1, 2, 3), List(3) { iterator.nextInt() })
        assertFalse(iterator.hasNext())
        // Reading past the end, or from an empty range, throws NoSuchElementException.
        assertThrows(NoSuchElementException::class.java) { iterator.nextInt() }
        assertThrows(NoSuchElementException::class.java) { IntRange.EMPTY.iterator().nextInt() }
    }

    @Test
    fun coerce() {
        assertEquals(listOf(5, 7, 5, 3), listOf(3.coerceAtLeast(5), 7.coerceAtLeast(5), 7.coerceAtMost(5), 3.coerceAtMost(5)))
        assertEquals(listOf(5L, 5L), listOf(3L.coerceAtLeast(5L), 7L.coerceAtMost(5L)))
        assertEquals(listOf(0, 5, 10), listOf(-1, 5, 15).map { it.coerceIn(0, 10) })
        // coerceIn throws when the minimum is above the maximum.
        assertThrows(IllegalArgumentException::class.java) { 5.coerceIn(10, 0) }
    }

    @Test
    fun progressions() {
        assertEquals(listOf(5, 4, 3), (5 downTo 3).toList())
        // With step 2 from 1, the last element is 5, because 7 would pass the bound of 6.
        assertEquals(listOf(1, 3, 5), IntProgression.fromClosedRange(1, 6, 2).toList())
        assertEquals(listOf(6, 4, 2), IntProgression.fromClosedRange(6, 1, -2).toList())
    }

    @Test
    fun until() {
        assertEquals(listOf(1, 2), (1 until 3).toList())
        // An end of Int.MIN_VALUE cannot have 1 subtracted without overflow, so until returns the
        // shared EMPTY range itself.
        assertSame(IntRange.EMPTY, 0 until Int.MIN_VALUE)
    }
}
