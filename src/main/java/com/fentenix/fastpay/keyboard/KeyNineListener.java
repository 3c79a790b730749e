/*
 * Inherits everything; which digit is typed depends only on the button label.
 */
package com.fentenix.fastpay.keyboard;

final class KeyNineListener extends DigitKeyListener {
	KeyNineListener(SecureKeyboard keyboard) { super(keyboard); }
}
