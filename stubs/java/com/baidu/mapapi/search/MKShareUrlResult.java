// Stand-in for the Baidu map search SDK: the result of a share-link search (never given by the stand-in).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
