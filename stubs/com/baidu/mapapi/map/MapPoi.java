/* Stand-in for the Baidu map SDK (not served; a renderer): keeps the map's state and overlays for the app's code. */
package com.baidu.mapapi.map;

/** A point of interest of the base map; this stand-in draws none, so none is ever tapped. */
public final class MapPoi {
}
