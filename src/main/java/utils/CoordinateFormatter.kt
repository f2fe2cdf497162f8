package utils

import com.google.android.gms.maps.model.LatLng
import java.util.Locale

object CoordinateFormatter {
    /**
     * The position as "latitude, longitude" with six decimals, e.g. "52.500000, 13.400000", which
     * the search field reads back as a position.
     */
    @JvmStatic
    fun getFormattedCoordinates(latLng: LatLng): String =
        String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude)
}
