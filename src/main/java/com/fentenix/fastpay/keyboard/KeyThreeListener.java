/*
 * Nothing beyond DigitKeyListener; the appended text is the button's label.
 */
package com.fentenix.fastpay.keyboard;

final class KeyThreeListener extends DigitKeyListener {
	KeyThreeListener(SecureKeyboard keyboard) { super(keyboard); }
}
