/*
 * Only a constructor; what gets appended follows the clicked button's label.
 */
package com.fentenix.fastpay.keyboard;

final class KeyOneListener extends DigitKeyListener {
	KeyOneListener(SecureKeyboard keyboard) { super(keyboard); }
}
