/*
 * Holds two Android permission name strings as compile-time constants in the nested permission
 * class.
 */
package com.melriNor;

public final class Manifest {
    public static final class permission {
        /**
         * 访问百度地图api<br>
         */
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String WRITE_APN_SETTINGS="android.permission.WRITE_APN_SETTINGS";
    }
}
