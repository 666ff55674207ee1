/*
 * Holds the app name string used to build cache directory paths.
 */
package com.melriNor.util;

public class AppConstants {
	public static final String AppName = "Eswine9p";
}
