// Stand-in for the AMap search SDK: a place found by a place search (the app runs none).
package com.amap.api.services.core;

public class PoiItem {
}
