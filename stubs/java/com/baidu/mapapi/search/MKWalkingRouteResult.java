// Stand-in for the Baidu map search SDK: the result of a walking route search (never given by the stand-in).
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
