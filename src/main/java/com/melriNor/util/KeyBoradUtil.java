/*
 * Hides or toggles the soft keyboard through the system InputMethodManager.
 */
package com.melriNor.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的开关
 */
public class KeyBoradUtil {

	public static void CloseKeyBoard(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the EditText's window token, so the view must be attached to a window for
		// this to have any effect.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void OpeneKeyBoard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current state, so calling it while the keyboard is shown hides
		// it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
