/*
 * Dismisses first, so the listener runs with the popup already closed, and passes a String copy
 * rather than the live Editable.
 */
package com.fentenix.fastpay.keyboard;

import android.view.View;

/** Dismisses the popup and hands the typed text to the caller's listener. */
final class KeyConfirmListener implements View.OnClickListener {
	private final SecureKeyboard keyboard;

	KeyConfirmListener(SecureKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public void onClick(View v) {
		keyboard.popupWindow.dismiss();
		keyboard.listener.onConfirm(keyboard.inputEditable.toString());
	}
}
