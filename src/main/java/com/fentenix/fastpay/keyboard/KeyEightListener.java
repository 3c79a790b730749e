/*
 * Adds nothing; the typed digit comes from the clicked button's label.
 */
package com.fentenix.fastpay.keyboard;

final class KeyEightListener extends DigitKeyListener {
	KeyEightListener(SecureKeyboard keyboard) { super(keyboard); }
}
