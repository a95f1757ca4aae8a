/* Stand-in for the Baidu geocoding service (not served; a server): every address lookup answers "not found". */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
	/**
	 * The location is dropped here; the SDK keeps it.
	 */
	public ReverseGeoCodeOption location(LatLng location) {
		return this;
	}
}
