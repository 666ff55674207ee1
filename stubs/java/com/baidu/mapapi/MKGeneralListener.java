// Stand-in for the Baidu map SDK: the manager's status listener type (the app passes null).
package com.baidu.mapapi;

public interface MKGeneralListener {
}
