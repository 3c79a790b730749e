/*
 * No behaviour of its own; the digit appended is the clicked button's text.
 */
package com.fentenix.fastpay.keyboard;

final class KeyFourListener extends DigitKeyListener {
	KeyFourListener(SecureKeyboard keyboard) { super(keyboard); }
}
