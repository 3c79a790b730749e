/*
 * Adds no logic; the button it is set on supplies the digit.
 */
package com.fentenix.fastpay.keyboard;

final class KeySevenListener extends DigitKeyListener {
	KeySevenListener(SecureKeyboard keyboard) { super(keyboard); }
}
