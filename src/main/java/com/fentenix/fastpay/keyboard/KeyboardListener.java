/*
 * onConfirm runs on the confirm click, after the popup has been dismissed.
 */
package com.fentenix.fastpay.keyboard;

/** Set on a SecureKeyboard; the confirm key hands it the typed text. */
public interface KeyboardListener {
	void onConfirm(String text);
}
