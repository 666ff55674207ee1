/*
 * A Dialog subclass that only passes its context to the platform constructor.
 */
package com.melriNor.ui.shops;

import android.app.Dialog;
import android.content.Context;

public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);	
	}

}
