package app.offline

import android.net.Uri
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.upstream.ParsingLoadable
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilteringParserTest {
    class Manifest(val source: Any, val keys: List<StreamKey>? = null) : Filterable<Manifest> {
        override fun filter(streamKeys: List<StreamKey>) = Manifest(source, streamKeys)
    }

    private val upstream = ParsingLoadable.Parser { _, stream -> Manifest(stream) }
    private val input = "m".byteInputStream()

    @Test
    fun parsesThenFilters() {
        val keys = listOf(StreamKey(0, 1))
        val manifest = FilteringParser(upstream, keys).parse(Uri.EMPTY, input)
        assertSame(input, manifest.source)
        assertSame(keys, manifest.keys)
    }

    @Test
    fun noKeysLeavesManifestUnfiltered() {
        for (keys in listOf(null, emptyList<StreamKey>()))
            assertNull(FilteringParser(upstream, keys).parse(Uri.EMPTY, input).keys)
    }
}
