package app.location;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

/**
 * The screen that LocationPresenter drives.
 */
public interface LocationView {

  /** Moves the map to a position; connected tells whether the mock helper is connected. */
  void showPosition(LatLng latLng, boolean connected);

  /** Places the chosen position on the map. */
  void setPosition(LatLng latLng);

  /** Shows the address of a position, or the position alone when the address is null. */
  void showAddress(LatLng latLng, Address address);

  void showResolutionRequired();

  void showNoResults();

  void onLocationSaved();

  void onMarkerCleared();

  void showMockNotEnabled();

  /** Shows the mock helper's state: 1 while mocking, else 0. */
  void showMode(int state);
}
