/*
 * Inherits all behaviour; the clicked button's text is what gets typed.
 */
package com.fentenix.fastpay.keyboard;

final class KeyZeroListener extends DigitKeyListener {
	KeyZeroListener(SecureKeyboard keyboard) { super(keyboard); }
}
