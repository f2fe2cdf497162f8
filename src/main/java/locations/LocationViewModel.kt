/*
 * ViewModel that exposes the saved locations from the Room database as LiveData and runs inserts
 * and deletes on the io scheduler, with results delivered on the main thread.
 */
package locations

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.ralnelin.fakegpslocation.room.AppDatabase
import com.ralnelin.fakegpslocation.room.LocationItem
import com.ralnelin.fakegpslocation.room.LocationItemDao
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LocationViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * If getInstance returns null, this and allLocations stay null and neither write method
     * reaches a dao.
     */
    private var locationItemDao: LocationItemDao? = AppDatabase.getInstance(application)?.locationItemDao()

    var allLocations: LiveData<List<LocationItem>>? = locationItemDao?.allLiveData
        private set

    @SuppressLint("CheckResult")
    fun deleteLocation(locationItem: LocationItem) {
        // defer postpones the dao call until subscription, so it runs on the io thread, not the
        // caller's; errors are only printed.
        Observable.defer { Observable.just(locationItemDao?.delete(locationItem)) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, Throwable::printStackTrace)
    }

    @SuppressLint("CheckResult")
    fun insertLocation(locationItem: LocationItem) {
        Observable.defer { Observable.just(locationItemDao?.insert(locationItem)) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, Throwable::printStackTrace)
    }
}
