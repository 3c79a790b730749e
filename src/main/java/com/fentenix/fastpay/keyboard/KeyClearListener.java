/*
 * Clears the SecureKeyboard's shared Editable in place; the popup stays open and the listener is
 * not called.
 */
package com.fentenix.fastpay.keyboard;

import android.view.View;

/** Empties the input field. */
final class KeyClearListener implements View.OnClickListener {
	private final SecureKeyboard keyboard;

	KeyClearListener(SecureKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public void onClick(View v) {
		keyboard.inputEditable.clear();
	}
}
