/*
 * Same as DigitKeyListener; the label of the clicked view is appended.
 */
package com.fentenix.fastpay.keyboard;

final class KeySixListener extends DigitKeyListener {
	KeySixListener(SecureKeyboard keyboard) { super(keyboard); }
}
