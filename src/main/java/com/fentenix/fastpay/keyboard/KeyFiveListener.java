/*
 * Pure DigitKeyListener: the button's own text decides the digit.
 */
package com.fentenix.fastpay.keyboard;

final class KeyFiveListener extends DigitKeyListener {
	KeyFiveListener(SecureKeyboard keyboard) { super(keyboard); }
}
