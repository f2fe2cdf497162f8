package app.analytics

import android.util.SparseArray
import app.analytics.AnalyticsListener.EventTime
import app.analytics.AnalyticsListener.Events
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource.MediaPeriodId
import com.google.android.exoplayer2.util.FlagSet
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsListenerTest {
    private val timeline = mock(Timeline::class.java)
    private val fields = listOf(1L, timeline, 2, MediaPeriodId("a"), 3L, timeline, 4, MediaPeriodId("a"), 5L, 6L)
    private val changed = listOf(9L, Timeline.EMPTY, 9, MediaPeriodId("b"), 9L, Timeline.EMPTY, 9, MediaPeriodId("b"), 9L, 9L)

    private fun eventTime(values: List<Any?> = fields) =
        EventTime::class.java.constructors[0].newInstance(*values.toTypedArray()) as EventTime

    @Test
    fun eventTimeEquality() {
        assertEquals(eventTime(), eventTime())
        assertEquals(eventTime().hashCode(), eventTime().hashCode())
        for (i in fields.indices) {
            val other = eventTime(fields.toMutableList().also { it[i] = changed[i] })
            assertNotEquals(eventTime(), other)
            assertNotEquals(eventTime().hashCode(), other.hashCode())
        }
    }

    @Test
    fun eventsKeepsCopyOfListedFlagsOnly() {
        val first = eventTime()
        val third = eventTime()
        val times = SparseArray<EventTime>().apply { put(1, first); put(2, eventTime()); put(3, third) }
        val events = Events(FlagSet.Builder().addAll(1, 3).build(), times)
        times.clear()
        val kept = Events::class.java.getDeclaredField("eventTimes").apply { isAccessible = true }.get(events) as SparseArray<*>
        assertEquals(2, kept.size())
        assertSame(first, kept.get(1))
        assertSame(third, kept.get(3))
    }
}
