/*
 * Only passes the keyboard up; the button label supplies the digit.
 */
package com.fentenix.fastpay.keyboard;

final class KeyTwoListener extends DigitKeyListener {
	KeyTwoListener(SecureKeyboard keyboard) { super(keyboard); }
}
