/*
 * Reports an error, a list of Address results, or a Location with a boolean, and each method also
 * receives the LocationFinder.
 */
package com.evrinex.library.callback;

import android.location.Address;
import android.location.Location;

import com.evrinex.library.util.LocationFinder;

import java.util.List;

public interface LocationResultCallback {
  void onLocationError(LocationFinder x);
  void onAddressListFound(List<Address> x, LocationFinder y);
  void onLocationFound(LocationFinder x, Location y, boolean z);
}
