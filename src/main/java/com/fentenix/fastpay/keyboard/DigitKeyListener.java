/*
 * One class serves every digit key, because the digit comes from the clicked view's label; it must
 * only be set on Buttons.
 */
package com.fentenix.fastpay.keyboard;

import android.view.View;
import android.widget.Button;

/** Appends the digit shown on the clicked button; the length filter still applies. */
class DigitKeyListener implements View.OnClickListener {
	final SecureKeyboard keyboard;

	DigitKeyListener(SecureKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public void onClick(View v) {
		keyboard.inputEditable.append(((Button) v).getText());
	}
}
