/*
 * Checks LocationItemDao against the Room database. insert returns the row id, and inserting again
 * with that id replaces the row. getItemByCode emits again after each change. findByCode fails for
 * an unknown code. isItemExists counts 0 or 1. LocationItem must also round-trip unchanged through
 * a Parcel and through LocationItemConverter's string form.
 */
package com.ralnelin.fakegpslocation.room

import android.os.Parcel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocationItemDaoTest {
    private val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication())!!.locationItemDao()
    private val berlin = LocationItem(null, "Berlin", "b", false, 52.5, 13.4, 1000L)

    @After
    fun tearDown() = AppDatabase.destroyInstance()

    @Test
    fun storesAndFindsItemsByCode() {
        dao.insertAll(LocationItem(null, "Paris", "p", true, 48.8, 2.3, 2000L))
        // Keeps the returned id on berlin, so the next insert replaces this row instead of adding
        // one.
        berlin.id = dao.insert(berlin)
        // Subscribes before the rename, so the observer sees the first value, "Berlin", and then
        // the update, "Home".
        val updates = dao.getItemByCode("b").test()
        berlin.name = "Home"
        assertEquals(berlin.id, dao.insert(berlin))
        assertEquals(listOf("Berlin", "Home"), updates.awaitCount(2).values().map { it.name })
        dao.findByCode("b").test().assertValue(berlin)
        dao.isItemExists("b").test().assertValue(1)
        // An unknown code gives an error of NoSuchElementException, not an empty result.
        dao.findByCode("x").test().assertError(NoSuchElementException::class.java)
        dao.isItemExists("x").test().assertValue(0)
    }

    @Test
    fun itemSurvivesParcelAndJson() {
        // The second item covers a null name and a true isFavorite.
        val items = listOf(berlin, berlin.copy(id = 7, name = null, isFavorite = true))
        items.forEach {
            val parcel = Parcel.obtain()
            it.writeToParcel(parcel, 0)
            // Rewinds the parcel to 0; reading from the write position would find no data.
            parcel.setDataPosition(0)
            assertEquals(it, LocationItem.CREATOR.createFromParcel(parcel))
        }
        val converter = LocationItemConverter()
        assertEquals(items, converter.stringToLocationItemList(converter.locationItemListToString(items)))
        // A null string converts to an empty list, not to null.
        assertEquals(emptyList<LocationItem>(), converter.stringToLocationItemList(null))
    }
}
