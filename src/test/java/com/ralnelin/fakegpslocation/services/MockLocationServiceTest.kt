/*
 * Runs MockLocationService with TestProviderLocationManager, which counts test-provider calls and
 * makes setTestProviderLocation update the last known GPS location. start() grants the permission,
 * stores the item so it gets an id, and asks MockLocationHelper to start. It then builds the
 * service from the intent Robolectric recorded and calls onCreate and onStartCommand by hand.
 * Tests poll the last location, the notification with id 909, helper.state (1 while mocking, 0
 * once stopped) and the Hawk "LocationItem" entry. The counters are static, so tearDown destroys
 * any running service and resets them.
 */
package com.ralnelin.fakegpslocation.services

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.mock.MockLocationHelper
import com.orhanobut.hawk.Hawk
import com.ralnelin.fakegpslocation.R
import com.ralnelin.fakegpslocation.pump
import com.ralnelin.fakegpslocation.room.AppDatabase
import com.ralnelin.fakegpslocation.room.LocationItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLocationManager

/** Robolectric's LocationManager ignores test providers; this one keeps them as a device does. */
@Implements(LocationManager::class)
class TestProviderLocationManager : ShadowLocationManager() {
    /**
     * Companion fields are static, so they outlive each shadow and each test until tearDown zeroes
     * them.
     */
    companion object {
        var added = 0
        var removed = 0
        var updates = 0
        var notMockApp = false
    }

    @Implementation
    fun addTestProvider(
        provider: String, network: Boolean, satellite: Boolean, cell: Boolean, cost: Boolean,
        altitude: Boolean, speed: Boolean, bearing: Boolean, power: Int, accuracy: Int
    ) {
        // Lets notTheMockAppStopsInsteadOfCrashing refuse the provider and then expect
        // helper.state to return to 0.
        if (notMockApp) throw SecurityException("not the mock location app")
        added++
    }

    @Implementation
    fun removeTestProvider(provider: String) {
        removed++
    }

    /**
     * simulateLocation stores the fix as the provider's last known location. lastLocation() reads
     * it back from there.
     */
    @Implementation
    fun setTestProviderLocation(provider: String, location: Location) {
        updates++
        simulateLocation(location)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestProviderLocationManager::class])
class MockLocationServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var service: ServiceController<MockLocationService>? = null

    @After
    fun tearDown() {
        // Destroys the service before the counters are zeroed, so no update from a live service
        // counts toward the next test.
        service?.destroy()
        AppDatabase.destroyInstance()
        TestProviderLocationManager.added = 0
        TestProviderLocationManager.removed = 0
        TestProviderLocationManager.updates = 0
        TestProviderLocationManager.notMockApp = false
    }

    private fun lastLocation() = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)

    private fun notification(): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(909)

    /**
     * The item is inserted before helper.start, so it carries a row id. Re-inserting it later then
     * updates that row. startCommand(0, 1) passes flags 0 and start id 1.
     */
    private fun start(item: LocationItem, permission: Boolean = true): MockLocationHelper {
        if (permission) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        item.id = AppDatabase.getInstance(app)!!.locationItemDao().insert(item)
        val helper = MockLocationHelper(app)
        helper.start(item)
        service = Robolectric.buildService(MockLocationService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        return helper
    }

    @Test
    fun startStoresTheItemAndMocksIt() {
        // Stored before start, so the service picks up accuracy 2.5 for the first fix.
        Hawk.put(app.getString(R.string.PREFS_KEY_accuracy), 2.5f)
        val helper = start(LocationItem(52.5, 13.4, "Berlin"))
        assertEquals(1, helper.state)
        assertEquals("Berlin", Hawk.get<LocationItem>("LocationItem").name)
        pump(until = { lastLocation() != null })
        assertEquals(52.5, lastLocation()!!.latitude, 0.0)
        assertEquals(13.4, lastLocation()!!.longitude, 0.0)
        assertEquals(2.5f, lastLocation()!!.accuracy)
        assertEquals("Berlin", notification()!!.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(listOf("Stop"), notification()!!.actions.map { it.title })
    }

    @Test
    fun stopActionStopsMocking() {
        val helper = start(LocationItem(52.5, 13.4, "Berlin"))
        var stops = 0
        helper.setListener(object : MockLocationHelper.Listener {
            override fun onStateChanged() {}
            override fun onStart() {}
            override fun onStop() { stops++ }
        })
        // Waits for at least one update, so stopping has a running update loop to end.
        pump(until = { TestProviderLocationManager.updates > 0 })
        // Sends the Stop action's PendingIntent, just as tapping the notification button does.
        notification()!!.actions[0].actionIntent.send()
        pump(until = { stops > 0 })
        assertEquals(0, helper.state)
        assertFalse(Hawk.contains("LocationItem"))
        assertEquals(MockLocationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service!!.destroy()
        service = null
        // The count when stopped; 700 ms later it must be unchanged, showing that no update loop
        // survived.
        val updates = TestProviderLocationManager.updates
        assertTrue(updates > 0)
        pump(millis = 700)
        assertEquals(updates, TestProviderLocationManager.updates)
        // The test provider was removed exactly once on stop.
        assertEquals(1, TestProviderLocationManager.removed)
        helper.disconnect()
        assertFalse(helper.isConnected)
    }

    @Test
    fun playAndRenameRefreshTheNotification() {
        val item = LocationItem(52.5, 13.4, "Berlin")
        start(item)
        pump(until = { notification() != null })
        item.name = "Home"
        // Same id as in start(), so this replaces the stored row. The service should follow the
        // change and show "Home".
        AppDatabase.getInstance(app)!!.locationItemDao().insert(item)
        pump(until = { notification()!!.extras.getString(Notification.EXTRA_TEXT) == "Home" })
        assertEquals("Home", notification()!!.extras.getString(Notification.EXTRA_TEXT))
        // After EVENT_PLAY the notification still has one action. added becomes 2: once at start
        // and once after play.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("EVENT_PLAY"))
        pump(millis = 200)
        assertEquals(1, notification()!!.actions.size)
        assertEquals(2, TestProviderLocationManager.added)
    }

    @Test
    fun mocksOnlyWithPermissionAndAStoredItem() {
        // Without ACCESS_FINE_LOCATION, no fix is reported during 700 ms.
        start(LocationItem(52.5, 13.4, "Berlin"), permission = false)
        pump(millis = 700)
        assertNull(lastLocation())
        service!!.destroy()
        Hawk.delete("LocationItem")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Built without an intent, and with the stored item deleted, so the permission alone must
        // not lead to mocking.
        service = Robolectric.buildService(MockLocationService::class.java).create().startCommand(0, 1)
        pump(millis = 700)
        assertNull(lastLocation())
    }

    @Test
    fun notTheMockAppStopsInsteadOfCrashing() {
        // Makes addTestProvider throw a SecurityException when start() adds the provider.
        TestProviderLocationManager.notMockApp = true
        val helper = start(LocationItem(52.5, 13.4, "Berlin"))
        pump(until = { helper.state == 0 })
        assertEquals(0, helper.state)
        assertFalse(Hawk.contains("LocationItem"))
        assertNull(lastLocation())
    }

    @Test
    fun unnamedItemShowsItsPosition() {
        // With a null name, the notification text falls back to the position with six decimals, as
        // in "52.500000, 13.400000".
        start(LocationItem(null, null, "52.5,13.4", false, 52.5, 13.4, 0L))
        pump(until = { notification() != null })
        assertEquals("52.500000, 13.400000", notification()!!.extras.getString(Notification.EXTRA_TEXT))
    }
}
