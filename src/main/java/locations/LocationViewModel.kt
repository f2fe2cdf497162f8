package locations

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.ralnelin.fakegpslocation.room.AppDatabase
import com.ralnelin.fakegpslocation.room.LocationItem
import com.ralnelin.fakegpslocation.room.LocationItemDao
import t6.j_2

class LocationViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Both stay null if no database instance is returned, so callers must handle a null
     * allLocations.
     */
    private var locationItemDao: LocationItemDao? = AppDatabase.getInstance(application)?.locationItemDao()

    var allLocations: LiveData<List<LocationItem>>? = locationItemDao?.allLiveData
        private set

    /**
     * The value returned by the chain is dropped, which is why the CheckResult lint check is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    fun deleteLocation(locationItem: LocationItem) {
        j_2.e { j_2.p(locationItemDao?.delete(locationItem)) }
            .x(n7.a_2.c()).q(v6.a_2.a())
            .t({}, Throwable::printStackTrace)
    }

    @SuppressLint("CheckResult")
    fun insertLocation(locationItem: LocationItem) {
        j_2.e { j_2.p(locationItemDao?.insert(locationItem)) }
            .x(n7.a_2.c()).q(v6.a_2.a())
            .t({}, Throwable::printStackTrace)
    }
}
