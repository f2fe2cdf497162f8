/*
 * Drives MainActivity under Robolectric, with TestGeocoder in place of the platform Geocoder,
 * through start-up, search, and the path from a history pick to mocking. The activity is built
 * lazily on first use, so a test can change device state first, as allowMockLocation does.
 * Searches and menu results arrive asynchronously, so each step waits with pump for a visible
 * result before asserting: a toolbar subtitle, a toast or the button text.
 */
package com.ralnelin.fakegpslocation

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import app.permissions.Permissions
import app.services.ServiceRegistry
import com.google.firebase.FirebaseApp
import com.orhanobut.hawk.Hawk
import com.ralnelin.fakegpslocation.history.HistoryActivity
import com.ralnelin.fakegpslocation.room.AppDatabase
import com.ralnelin.fakegpslocation.room.LocationItem
import com.ralnelin.fakegpslocation.services.MockLocationService
import com.ralnelin.fakegpslocation.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestGeocoder::class])
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setup() takes the activity through create, start, resume and visible. Because of lazy, this
     * only happens when a test first reads activity.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    /**
     * Runs after every test, passed or failed, so AppDatabase.destroyInstance is not skipped when
     * an assertion throws.
     */
    @After
    fun tearDown() = AppDatabase.destroyInstance()

    @Test
    fun appStartsAndOpensTheMap() {
        // The !! makes the test fail at once if the package declares no launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launcher.component!!.className)
        assertSame(app, FLApp.requireContext())
        assertTrue(FirebaseApp.getApps(app).isNotEmpty())
        assertTrue(Hawk.isBuilt())
        assertTrue(ServiceRegistry.get("PERMISSIONS") is Permissions)
        assertEquals("Start", activity.findViewById<Button>(R.id.start_stop).text)
    }

    @Test
    fun searchGoesToCoordinatesOrAnAddress() {
        // Sets the text and fires the IME search action, as the keyboard's search key does. It
        // then idles the main looper every 20 ms for up to 3 s until until() holds.
        fun search(text: String, until: () -> Boolean) {
            activity.findViewById<EditText>(R.id.search).apply { setText(text) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            pump(until = until)
        }
        val toolbar = activity.supportActionBar!!
        // TestGeocoder.getFromLocation names any point "Near lat,lon", so 52.5, 13.4 shows up as
        // "Near 52.5,13.4".
        search("52.5, 13.4") { toolbar.subtitle == "Near 52.5,13.4" }
        assertEquals("Near 52.5,13.4", toolbar.subtitle)
        // TestGeocoder resolves only this exact name, to 52.517, 13.389. The subtitle then shows
        // that point's "Near" line.
        search("Unter den Linden") { toolbar.subtitle == "Near 52.517,13.389" }
        assertEquals("Near 52.517,13.389", toolbar.subtitle)
        // Any other name gets an empty list from TestGeocoder, so the only visible outcome is the
        // no_results toast.
        search("Nowhere") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.no_results), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun menuOpensSettingsAndTheHistoryWhosePickIsMockedUntilStopped() {
        // Runs before the first read of activity, so the activity is created with mock locations
        // already allowed.
        allowMockLocation()
        val shadowActivity = shadowOf(activity)
        shadowActivity.clickMenuItem(R.id.settings)
        assertEquals(SettingsActivity::class.java.name, shadowActivity.nextStartedActivity.component!!.className)
        shadowActivity.clickMenuItem(R.id.history)
        // The same request intent must be handed back to receiveResult, because Robolectric
        // matches the result to its request code by that intent.
        val request = shadowActivity.nextStartedActivityForResult.intent
        assertEquals(HistoryActivity::class.java.name, request.component!!.className)
        shadowActivity.receiveResult(request, Activity.RESULT_OK, Intent().putExtra("item", LocationItem(52.5, 13.4, "Berlin")))
        val button = activity.findViewById<Button>(R.id.start_stop)
        pump { button.text == "Stop" }
        assertEquals("Berlin", Hawk.get<LocationItem>("LocationItem").name)
        // Robolectric only records startService calls, so the service's start is checked through
        // the recorded intent.
        assertEquals(MockLocationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        button.performClick()
        pump { button.text == "Start" }
        assertEquals("Start", button.text)
    }
}
