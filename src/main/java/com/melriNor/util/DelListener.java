/*
 * Callback interface whose single method receives an adapter type string.
 */
package com.melriNor.util;

public interface DelListener {

	public void updata(String adapterType);
}
