/*
 * Drives a map screen that shows the device position, finds places by coordinates or address, and
 * starts a mock location through MockLocationHelper. Marker clicks and saved-item selections go
 * through saveLocation. It looks up or inserts a LocationItem in the Room database on the io
 * scheduler, then starts the helper with that item on the main thread. Geocoding, reverse
 * geocoding and one-shot fixes come from ReactiveLocationProvider, and each keeps one Disposable
 * so that a new request cancels the previous one. bindView attaches the view and installs the
 * helper listener; detachView disposes the streams and removes the listener.
 */
package app.location;

import android.annotation.SuppressLint;
import android.location.Address;
import android.location.Location;

import app.base.BasePresenter;

import com.ralnelin.fakegpslocation.room.AppDatabase;
import com.ralnelin.fakegpslocation.room.LocationItem;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import app.mock.MockLocationHelper;

import utils.CoordinateFormatter;
import app.util.Preferences;

import java.util.List;

import pl.charmas.android.reactivelocation2.ReactiveLocationProvider;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

public class LocationPresenter extends BasePresenter<Void, LocationView> {

  /**
   * Compared with the value emitted by isItemExists. Any value other than MODE_EXISTING, including
   * this one, makes findOrCreateItem insert a new item.
   */
  private static final Integer MODE_NEW = 0;
  // Value emitted by isItemExists when an item with the code is already stored.
  private static final Integer MODE_EXISTING = 1;

  /**
   * Set to null by destroy. After that, reverseGeocode, geocodeLocation, checkLocationSettings and
   * startLocationUpdates cannot run.
   */
  private ReactiveLocationProvider locationProvider;
  /**
   * Set to null by destroy; saveLocation and bindView read it.
   */
  private Preferences preferences;
  private final AppDatabase database;
  private MockLocationHelper mockLocationHelper;
  /**
   * Each of these three handles the latest request of its kind. Starting a new request disposes
   * the old one, so only the newest result reaches the view.
   */
  private Disposable reverseGeocodeSubscription;
  private Disposable geocodeSubscription;
  private Disposable locationSubscription;
  private LocationRequest locationRequest;

  public LocationPresenter(Preferences preferences,
                           ReactiveLocationProvider locationProvider,
                           MockLocationHelper mockLocationHelper,
                           AppDatabase appDatabase) {
    this.preferences = preferences;
    this.locationProvider = locationProvider;
    this.mockLocationHelper = mockLocationHelper;
    database = appDatabase;
    // Requests a single high-accuracy fix; startLocationUpdates reuses this request.
    locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setNumUpdates(1);
  }

  private void showCurrentLocation(Location location) throws Exception {
    // The view may already be detached by the time the asynchronous fix arrives.
    if (getView() == null) return;
    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
    getView().showPosition(latLng, mockLocationHelper.isConnected());
  }

  private static boolean hasResults(List<Address> addresses) throws Exception {
    return addresses != null && addresses.size() > 0;
  }

  private void showReverseGeocodeResult(LatLng latLng, List<Address> addresses) throws Exception {
    // Saves before the view check, so the stored item is renamed even if the screen has detached.
    // The list is non-empty because reverseGeocode filters it through hasResults.
    saveAddressAsItem(latLng, addresses.get(0));
    if (getView() == null) return;
    getView().showAddress(latLng, addresses.get(0));
  }

  private void onReverseGeocodeError(LatLng latLng, Throwable throwable) throws Exception {
    if (getView() == null) return;
    // A null address tells the view that no address was found for this position.
    getView().showAddress(latLng, null);
    throwable.printStackTrace();
  }

  private void handleLocationSettings(LocationSettingsResult locationSettingsResult) throws Exception {
    Status status = locationSettingsResult.getStatus();
    // A status that carries a resolution is passed to the view. Any other status, success
    // included, starts location updates straight away.
    if (status.hasResolution()) {
      if (getView() == null) return;
      getView().showResolutionRequired();
    } else {
      startLocationUpdates();
    }
  }

  private void showGeocodeResult(List<Address> addresses) throws Exception {
    if (getView() == null) return;
    // Only the first address is used, which matches the single result that geocodeLocation
    // requests.
    if (addresses == null || addresses.size() == 0) {
      getView().showNoResults();
      return;
    }
    LatLng latLng = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
    getView().setPosition(latLng);
  }

  private void onGeocodeError(Throwable throwable) throws Exception {
    throwable.printStackTrace();
    if (getView() == null) return;
    getView().showNoResults();
  }

  private SingleSource<LocationItem> findOrCreateItem(String code, LatLng latLng, String title, Integer value) throws Exception {
    // An existing item is reloaded by its code. Otherwise a new item is inserted synchronously,
    // which is possible because this runs inside flatMap on the io scheduler set in saveLocation.
    if (value.equals(MODE_EXISTING)) return database.locationItemDao().findByCode(code);
    LocationItem item = new LocationItem(latLng.latitude, latLng.longitude, title);
    database.locationItemDao().insertAll(item);
    return Single.just(item);
  }

  private void onItemSaved(LocationItem locationItem) throws Exception {
    // The mock is started before the view check, so it runs even when no view is attached.
    mockLocationHelper.start(locationItem);
    if (getView() == null) return;
    getView().onLocationSaved();
  }

  private static void ignoreResult(Long id) throws Exception {
  }

  private Long saveItemWithName(String name, LocationItem item) throws Exception {
    // Sets the name on the item, then inserts it; the DAO's Long result is returned.
    item.setName(name);
    return database.locationItemDao().insert(item);
  }

  private void handleMarkerClick(Marker marker) {
    if (getView() == null) return;
    // A null marker clears the selection instead of saving anything.
    if (marker == null) {
      getView().onMarkerCleared();
      return;
    }
    saveLocation(marker.getPosition(), getMarkerTitle(marker));
  }

  private String getItemTitle(LocationItem item) {
    // Falls back to the item's string position when it has no name.
    return item.getName() == null ? item.getStringPosition() : item.getName();
  }

  private String getMarkerTitle(Marker marker) {
    // A marker without a title uses its formatted coordinates as the title.
    return marker.getTitle() == null ? CoordinateFormatter.getFormattedCoordinates(marker.getPosition()) : marker.getTitle();
  }

  @SuppressLint("CheckResult")
  private void saveLocation(LatLng latLng, String title) {
    // Any running mock is stopped first, even when mock location turns out to be disabled.
    mockLocationHelper.stop();
    if (preferences.isMockLocationEnabled()) {
      // The key is the two doubles joined by a comma: 52.1 and 21.0 give "52.1,21.0".
      // saveAddressAsItem builds the same key for its findByCode lookup.
      String code = latLng.latitude + "," + latLng.longitude;
      // The lookup and insert run on io; onItemSaved receives the found or created item on the
      // main thread.
      database.locationItemDao()
        .isItemExists(code)
        .flatMap(value -> findOrCreateItem(code, latLng, title, value))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(item -> onItemSaved(item), Throwable::printStackTrace);
      return;
    } 
    getView().showMockNotEnabled();
  }

  @SuppressLint("CheckResult")
  private void saveAddressAsItem(LatLng latLng, Address address) {
    // Nothing is saved unless the address has at least a first line.
    if (address == null || address.getAddressLine(0) == null) return;
    int index = 0;
    StringBuilder stringBuilder = new StringBuilder();
    // Joins consecutive lines until the first null index, with a newline added only when a next
    // line exists. For example, "Main St 1", "City", null gives "Main St 1" and "City" on two
    // lines, with no trailing newline.
    while (address.getAddressLine(index) != null) {
      stringBuilder.append(address.getAddressLine(index));
      index++;
      if (address.getAddressLine(index) != null) stringBuilder.append("\n");
    }
    String title = stringBuilder.toString().trim();
    String code = latLng.latitude + "," + latLng.longitude;
    // Looks up the item for this position and renames it on io; the returned id is discarded.
    database.locationItemDao()
      .findByCode(code)
      .map(item -> saveItemWithName(title, item))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(id -> ignoreResult(id), Throwable::printStackTrace);
  }

  public void reverseGeocode(final LatLng latLng) {
    if (reverseGeocodeSubscription != null && !reverseGeocodeSubscription.isDisposed()) reverseGeocodeSubscription.dispose();
    // Asks for at most one address; a null or empty list is filtered out, so the view is not
    // updated. subscribeOn affects the whole chain wherever it appears, so the lookup runs on io
    // and results arrive on main.
    reverseGeocodeSubscription = locationProvider.getReverseGeocodeObservable(latLng.latitude, latLng.longitude, 1)
      .filter(addresses -> hasResults(addresses))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
      .subscribe(addresses -> showReverseGeocodeResult(latLng, addresses), throwable -> onReverseGeocodeError(latLng, throwable));
  }

  public void showMarkerPosition(Marker marker) {
    // Without a marker or a connected helper, a fresh device fix is requested instead of showing
    // the marker.
    if (marker == null || !mockLocationHelper.isConnected()) {
      startLocationUpdates();
      return;
    }
    if (getView() == null) return;
    getView().showPosition(marker.getPosition(), mockLocationHelper.isConnected());
  }

  @SuppressLint("CheckResult")
  public void checkLocationSettings() {
    // Checks settings for a default LocationRequest, not the one-shot locationRequest field.
    LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
      .addLocationRequest(LocationRequest.create())
      .setAlwaysShow(true)
      .build();
    locationProvider.checkLocationSettings(settingsRequest)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(result -> handleLocationSettings(result), Throwable::printStackTrace);
  }

  public void geocodeLocation(String address) {
    if (geocodeSubscription != null && !geocodeSubscription.isDisposed()) geocodeSubscription.dispose();
    geocodeSubscription = locationProvider.getGeocodeObservable(address, 1)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(addresses -> showGeocodeResult(addresses), throwable -> onGeocodeError(throwable));
  }

  public void searchLocation(String searchText) {
    // Null or empty text is ignored.
    if (searchText == null || searchText.length() == 0) return;
    try {
      // Removes spaces and splits on commas. Exactly two parts that parse as doubles become a
      // coordinate: "52.23, 21.01" moves the map to 52.23, 21.01. "Paris" has one part, so it is
      // geocoded as an address.
      String searchCoords = searchText.replace(" ", "");
      String[] searchCoordsPieces = searchCoords.split(",");
      if (searchCoordsPieces.length == 2) {
        double lat = Double.parseDouble(searchCoordsPieces[0]);
        double lon = Double.parseDouble(searchCoordsPieces[1]);
        LatLng coordinates = new LatLng(lat, lon);
        showPosition(coordinates);
      } else {
        geocodeLocation(searchText);
      }
    } catch (Exception e) {
      // Not a coordinate pair: search it as an address.
      geocodeLocation(searchText);
    }
  }

  public void onMarkerTapped(Marker marker) {
    // Taps are ignored while the helper is not connected.
    if (!mockLocationHelper.isConnected()) return;
    handleMarkerClick(marker);
  }

  public void onLocationItemSelected(LocationItem item) {
    // In state 1 the helper is stopped here. saveLocation then stops it again and restarts it with
    // the selected item.
    if (mockLocationHelper.getState() == 1) {
      mockLocationHelper.stop();
    }
    saveLocation(item.getPosition(), getItemTitle(item));
  }

  public void onMarkerClicked(Marker marker) {
    // In state 1 a click only stops the helper. In any other state the marker is cleared or saved.
    if (mockLocationHelper.getState() == 1) {
      mockLocationHelper.stop();
      return;
    }
    handleMarkerClick(marker);
  }

  @Override
  public void detachView() {
    // Runs the base detach first, then disposes every stored stream so that none of their
    // callbacks keeps working for the old view.
    super.detachView();
    if (locationSubscription != null && !locationSubscription.isDisposed()) locationSubscription.dispose();
    if (reverseGeocodeSubscription != null && !reverseGeocodeSubscription.isDisposed())
      reverseGeocodeSubscription.dispose();
    if (geocodeSubscription != null && !geocodeSubscription.isDisposed()) geocodeSubscription.dispose();
    // Removing the listener stops ServiceListener from being invoked after detach.
    mockLocationHelper.setListener(null);
  }

  @Override
  protected void onInit() {

  }

  public void bindView(LocationView locationView) {
    // Attaches first, so the listener and the calls below find a view.
    super.attachView(locationView);
    mockLocationHelper.setListener(new ServiceListener());
    // When mock location is off, the view is told so, but the current mode is still shown below.
    if (!preferences.isMockLocationEnabled()) {
      if (getView() == null) return;
      getView().showMockNotEnabled();
    }
    getView().showMode(mockLocationHelper.getState());
  }

  public void destroy() {
    // Disconnects the helper and drops the provider and preferences; methods that use them must
    // not be called afterwards.
    mockLocationHelper.disconnect();
    locationProvider = null;
    preferences = null;
  }

  private void showPosition(LatLng latLng) {
    getView().setPosition(latLng);
  }

  @SuppressLint("MissingPermission")
  public void startLocationUpdates() {
    // Disposes any earlier fix request, so only one location subscription exists at a time.
    if (locationSubscription != null && !locationSubscription.isDisposed()) locationSubscription.dispose();
    locationSubscription = locationProvider.getUpdatedLocation(locationRequest)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(location -> showCurrentLocation(location), Throwable::printStackTrace);
  }

  /**
   * On each of its callbacks it refreshes the shown mode from the helper's state, skipping the
   * update when no view is attached.
   */
  class ServiceListener implements MockLocationHelper.Listener {

    @Override
    public void onStateChanged() {
      if (getView() == null) return;
      getView().showMode(mockLocationHelper.getState());
    }

    @Override
    public void onStart() {
      if (getView() == null) return;
      getView().showMode(mockLocationHelper.getState());
    }

    @Override
    public void onStop() {
      if (getView() == null) return;
      getView().showMode(mockLocationHelper.getState());
    }

  }
}
