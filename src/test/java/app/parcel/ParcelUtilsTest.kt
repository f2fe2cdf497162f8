package app.parcel

import android.os.Bundle
import app.parcel.ParcelUtils.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelUtilsTest {
    private val data = object : ParcelData {}
    private val bundle = Bundle()

    @Test
    fun roundTripsThroughBundle() {
        toBundle(bundle, "key", data)
        assertSame(data, fromBundle<ParcelData>(bundle, "key"))
    }

    @Test
    fun nullDataAndMissingKey() {
        toBundle(bundle, "key", data)
        toBundle(bundle, "key", null)
        assertSame(data, fromBundle<ParcelData>(bundle, "key"))
        assertNull(fromBundle<ParcelData>(bundle, "missing"))
    }

    @Test
    fun fromParcelableRejectsOtherParcelables() {
        for (parcelable in listOf(Bundle(), null))
            assertThrows(IllegalArgumentException::class.java) { fromParcelable<ParcelData>(parcelable) }
    }
}
