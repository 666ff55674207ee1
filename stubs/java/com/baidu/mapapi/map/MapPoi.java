// Stand-in for the Baidu map SDK: a point of interest tapped on the map (never given here).
package com.baidu.mapapi.map;

public class MapPoi {
}
