package com.ralnelin.fakegpslocation

import android.app.AppOpsManager
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.os.Process
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** Runs the main looper until the condition holds or time is up, while background threads work. */
fun pump(millis: Long = 3000, until: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + millis
    while (!until() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Lets the app mock locations, as choosing it in Developer options does. */
fun allowMockLocation(allowed: Boolean = true) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.packageName,
        if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
    )
}

/** The device's geocoder: it knows one street, and names any position after itself. */
@Implements(Geocoder::class)
class TestGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int) = listOf(address(latitude, longitude))

    @Implementation
    fun getFromLocationName(name: String, maxResults: Int) =
        if (name == "Unter den Linden") listOf(address(52.517, 13.389)) else emptyList()

    private fun address(latitude: Double, longitude: Double) = Address(Locale.US).apply {
        this.latitude = latitude
        this.longitude = longitude
        setAddressLine(0, "Near $latitude,$longitude")
        setAddressLine(1, "Berlin")
    }
}
