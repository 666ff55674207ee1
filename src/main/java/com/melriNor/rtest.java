/*
 * Application subclass whose onCreate adds nothing beyond the superclass call.
 */
package com.melriNor;

import android.app.Application;

public class rtest extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
