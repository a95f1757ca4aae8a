/* Stand-in for the Baidu geocoding service (not served; a server): every address lookup answers "not found". */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}

	/** No address is ever found here. */
	public AddressComponent getAddressDetail() {
		return null;
	}
}
