package app.location

import android.app.PendingIntent
import android.content.Intent
import android.location.Location
import app.mock.MockLocationHelper
import app.util.Preferences
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.orhanobut.hawk.Hawk
import com.ralnelin.fakegpslocation.TestGeocoder
import com.ralnelin.fakegpslocation.allowMockLocation
import com.ralnelin.fakegpslocation.pump
import com.ralnelin.fakegpslocation.room.AppDatabase
import com.ralnelin.fakegpslocation.room.LocationItem
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockingDetails
import org.mockito.Mockito.times
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pl.charmas.android.reactivelocation2.ReactiveLocationProvider

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestGeocoder::class])
class LocationPresenterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val database = AppDatabase.getInstance(app)!!
    private val locationView = mock(LocationView::class.java)
    private val helper = MockLocationHelper(app)
    private val berlin = LatLng(52.5, 13.4)

    @After
    fun tearDown() = AppDatabase.destroyInstance()

    private fun presenter(provider: ReactiveLocationProvider = ReactiveLocationProvider(app)) =
        LocationPresenter(Preferences(app), provider, helper, database).apply { bindView(locationView) }

    private fun marker(position: LatLng, title: String?) = mock(Marker::class.java).also {
        `when`(it.position).thenReturn(position)
        `when`(it.title).thenReturn(title)
    }

    private fun calls() = mockingDetails(locationView).invocations.size

    @Test
    fun markerClickSavesANewOrTheStoredItemAndMocksIt() {
        allowMockLocation()
        val presenter = presenter()
        presenter.onMarkerClicked(marker(berlin, "Berlin"))
        pump { helper.state == 1 }
        verify(locationView).onLocationSaved()
        val stored = database.locationItemDao().loadByCode("52.5,13.4")
        assertEquals("Berlin", stored.name)
        stored.name = "Home"
        database.locationItemDao().insert(stored)
        helper.stop()
        pump { helper.state == 0 }
        presenter.onMarkerClicked(marker(berlin, "Berlin"))
        pump { helper.state == 1 }
        assertEquals(stored.id, Hawk.get<LocationItem>("LocationItem").id)
        assertEquals("Home", Hawk.get<LocationItem>("LocationItem").name)
        allowMockLocation(false)
        presenter.onMarkerTapped(marker(LatLng(1.0, 2.0), null))
        verify(locationView).showMockNotEnabled()
        assertNull(database.locationItemDao().loadByCode("1.0,2.0"))
    }

    @Test
    fun clickWhileMockingStopsAndShowsTheMode() {
        helper.start(LocationItem(52.5, 13.4, "Berlin"))
        val presenter = presenter()
        verify(locationView).showMode(1)
        presenter.onMarkerClicked(marker(berlin, "Berlin"))
        pump { helper.state == 0 }
        verify(locationView).showMode(0)
        presenter.onMarkerClicked(null)
        verify(locationView).onMarkerCleared()
    }

    @Test
    fun reverseGeocodeShowsTheAddressAndNamesTheItem() {
        database.locationItemDao().insert(LocationItem(null, null, "52.5,13.4", false, 52.5, 13.4, 0L))
        presenter().reverseGeocode(berlin)
        pump { database.locationItemDao().loadByCode("52.5,13.4").name != null }
        assertEquals("Near 52.5,13.4\nBerlin", database.locationItemDao().loadByCode("52.5,13.4").name)
        verify(locationView).showAddress(any(), any())
    }

    @Test
    fun searchTellsCoordinatesFromAddresses() {
        val presenter = presenter()
        presenter.searchLocation("52.5, 13.4")
        verify(locationView).setPosition(berlin)
        for (text in listOf("52.5,13.4,7", "52.5,", "north,east")) {
            val calls = calls()
            presenter.searchLocation(text)
            pump { calls() > calls }
        }
        verify(locationView, times(3)).showNoResults()
        presenter.searchLocation("Unter den Linden")
        pump { mockingDetails(locationView).invocations.any { it.arguments.contains(LatLng(52.517, 13.389)) } }
        verify(locationView).setPosition(LatLng(52.517, 13.389))
    }

    @Test
    fun locationSettingsLeadToAPromptOrTheDevicePosition() {
        val resolution = PendingIntent.getActivity(app, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        val statuses = mutableListOf(Status(6, null, resolution), Status(0))
        val provider = object : ReactiveLocationProvider(app) {
            override fun checkLocationSettings(request: LocationSettingsRequest) =
                Observable.just(LocationSettingsResult(statuses.removeAt(0)))

            override fun getUpdatedLocation(request: LocationRequest) =
                Observable.just(Location("gps").apply { latitude = 1.0; longitude = 2.0 })
        }
        val presenter = presenter(provider)
        presenter.checkLocationSettings()
        pump { calls() > 2 }
        verify(locationView).showResolutionRequired()
        presenter.checkLocationSettings()
        pump { calls() > 3 }
        verify(locationView).showPosition(LatLng(1.0, 2.0), true)
        presenter.showMarkerPosition(marker(berlin, null))
        verify(locationView).showPosition(berlin, true)
    }
}
