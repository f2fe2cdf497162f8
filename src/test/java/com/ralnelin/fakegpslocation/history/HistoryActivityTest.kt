/*
 * Opens HistoryActivity over a database that the test fills through the DAO, then checks the list,
 * the empty state and the row actions. A plain click returns the item as the activity result. A
 * long click opens an options dialog: entry 0 opens a MaterialDialog for the name, and entry 1
 * opens an AlertDialog that confirms deletion. Writes and list updates finish off the main thread,
 * so tests wait with pump, or sleep where nothing visible changes, before reading the DAO.
 */
package com.ralnelin.fakegpslocation.history

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.applovin.mediation.ads.MaxAdView
import com.ralnelin.fakegpslocation.R
import com.ralnelin.fakegpslocation.pump
import com.ralnelin.fakegpslocation.room.AppDatabase
import com.ralnelin.fakegpslocation.room.LocationItem
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import java.text.DateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    /**
     * JUnit makes a new test instance for each test method, so this DAO is fetched again for every
     * test.
     */
    private val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication())!!.locationItemDao()
    /**
     * The arguments are id, name, code, isFavorite, latitude, longitude and lastUsed. The code "b"
     * is the key that loadByCode and isItemExists look up later.
     */
    private val berlin = LocationItem(null, "Berlin", "b", false, 52.5, 13.4, 90_000_000L)
    private lateinit var activity: HistoryActivity
    /**
     * A getter, so every read finds the view again in whichever activity open() built last.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.recyclerView)
    private val emptyState get() = activity.findViewById<View>(R.id.emptyState).visibility

    @After
    fun tearDown() = AppDatabase.destroyInstance()

    /**
     * Inserts before building the activity, so the first load already holds the items. It waits
     * until the adapter is set and shows exactly items.size rows; with no items, that means an
     * adapter with zero rows.
     */
    private fun open(vararg items: LocationItem) {
        dao.insertAll(*items)
        activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        pump(until = { list.adapter != null && list.childCount == items.size })
    }

    /**
     * Long-clicks the first row and picks entry index of the option list. Idling the main looper
     * then runs whatever the pick posted, such as showing the next dialog.
     */
    private fun option(index: Int) {
        list.getChildAt(0).performLongClick()
        (getLatestDialog() as AlertDialog).listView.performItemClick(null, index, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun press(button: Int) = (getLatestDialog() as AlertDialog).getButton(button).performClick()

    @Test
    fun listsItemsByLastUseOrShowsEmptyState() {
        // Opens on an empty table, so the rows inserted afterwards must reach the list through its
        // updates, not the first load.
        open()
        assertEquals(View.VISIBLE, emptyState)
        // The Paris row has no name and lastUsed 0. Berlin's lastUsed is 90,000,000, so Berlin is
        // expected in row 0 and Paris in row 1.
        dao.insertAll(LocationItem(null, null, "p", false, 48.8, 2.3, 0), berlin)
        pump(until = { list.childCount == 2 })
        assertEquals(View.GONE, emptyState)
        // Expected dates use a medium date with a short time, built in the test's default locale.
        val date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
        fun row(index: Int) = listOf(R.id.address, R.id.coordinates, R.id.last_used)
            .map { list.getChildAt(index).findViewById<TextView>(it).text.toString() }
        // Coordinates use six decimals, and there is no space after "Longitude:".
        assertEquals(listOf("Berlin", "Latitude: 52.500000, Longitude:13.400000", date.format(Date(berlin.lastUsed))), row(0))
        // A null name falls back to the no_address_info string.
        assertEquals(listOf(activity.getString(R.string.no_address_info), "Latitude: 48.800000, Longitude:2.300000",
            date.format(Date(0))), row(1))
    }

    @Test
    fun clickReturnsTheItem() {
        open(berlin)
        list.getChildAt(0).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // insertAll does not write the new id back into berlin, so the returned item is compared
        // with a copy carrying id 1, the first row's id.
        assertEquals(berlin.copy(id = 1), shadowOf(activity).resultIntent.getParcelableExtra<LocationItem>("item"))
    }

    @Test
    fun editNameStoresTheName() {
        open(berlin)
        option(0)
        val dialog = getLatestDialog() as MaterialDialog
        dialog.getInputField().setText("Home")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        // The rename is stored asynchronously, so the test polls the row until the name changes.
        pump(until = { dao.loadByCode("b").name == "Home" })
        assertEquals("Home", dao.loadByCode("b").name)
        option(0)
        val empty = getLatestDialog() as MaterialDialog
        empty.getInputField().setText("")
        // An empty name keeps the positive button enabled. Saving it then clears the stored name
        // to null rather than "".
        assertTrue(empty.getActionButton(WhichButton.POSITIVE).isEnabled)
        empty.getActionButton(WhichButton.POSITIVE).performClick()
        pump(until = { dao.loadByCode("b").name == null })
        assertNull(dao.loadByCode("b").name)
    }

    @Test
    fun deleteRemovesTheItemOnlyWhenConfirmed() {
        open(berlin)
        option(1)
        press(BUTTON_NEGATIVE)
        // Cancelling changes nothing visible to wait on, so a fixed sleep gives a wrongly started
        // delete time to show before the row is checked.
        Thread.sleep(300)
        assertEquals(1, dao.isItemExists("b").blockingGet())
        option(1)
        press(BUTTON_POSITIVE)
        // Once the last row is gone, the empty state reappears, which marks the delete as done.
        pump(until = { emptyState == View.VISIBLE })
        assertEquals(0, dao.isItemExists("b").blockingGet())
    }

    @Test
    fun adBannerIsAddedOnceTheSdkIsReady() {
        open()
        // open()'s pump idles the main looper, so callbacks posted there have run before the ad
        // container is checked.
        assertTrue(activity.findViewById<ViewGroup>(R.id.adContainer).getChildAt(0) is MaxAdView)
    }
}
