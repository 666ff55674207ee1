// Stand-in for the Baidu map search SDK: the result of a place search (never given by the stand-in).
package com.baidu.mapapi.search;

public class MKPoiResult {
}
