/* Stand-in for the Baidu geocoding service (not served; a server): every address lookup answers "not found". */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
