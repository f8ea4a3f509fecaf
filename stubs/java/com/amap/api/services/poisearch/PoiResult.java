// Stand-in for the AMap search SDK: the places found by a place search (the app runs none).
package com.amap.api.services.poisearch;

public class PoiResult {
}
