/*
 * Trims the SecureKeyboard's shared Editable; the length check turns a click on an empty field
 * into a no-op instead of a delete starting at -1.
 */
package com.fentenix.fastpay.keyboard;

import android.text.Editable;
import android.view.View;

/** Removes the last character. */
final class KeyDeleteListener implements View.OnClickListener {
	private final SecureKeyboard keyboard;

	KeyDeleteListener(SecureKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public void onClick(View v) {
		Editable text = keyboard.inputEditable;
		if (text.length() > 0) {
			text.delete(text.length() - 1, text.length());
		}
	}
}
