/*
 * Opens a real SecureKeyboard popup under Robolectric and indexes its views. show builds an
 * activity, opens the keyboard with an empty preset and walks the popup's tree, storing every
 * Button by its label and keeping the EditText, so that tests click keys by label and read the
 * field directly.
 */
package com.fentenix.fastpay.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureKeyboardTest {
	private final List<String> confirmed = new ArrayList<>();
	/**
	 * Sorted by label, which fixes the order the second test compares; a repeated label would
	 * overwrite an entry.
	 */
	private final Map<String, Button> keys = new TreeMap<>();
	private EditText field;

	private PopupWindow show() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new FrameLayout(activity));
		SecureKeyboard keyboard = new SecureKeyboard(activity, "PIN");
		keyboard.setListener(confirmed::add);
		keyboard.show("");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		collect(popup.getContentView());
		return popup;
	}

	private void collect(View v) {
		if (v instanceof Button) {
			keys.put(((Button) v).getText().toString(), (Button) v);
		} else if (v instanceof EditText) {
			field = (EditText) v;
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	@Test
	public void typesDeletesAndConfirms() {
		PopupWindow popup = show();
		for (String d : new String[] { "1", "2", "3", "4" }) {
			keys.get(d).performClick();
		}
		// Four digits go in and only three stay, which pins a three-character length filter on the
		// field.
		assertEquals("123", field.getText().toString());
		keys.get("删除").performClick();
		assertEquals("12", field.getText().toString());
		keys.get("确定").performClick();
		// The listener got the text as it stood at confirm time.
		assertEquals(List.of("12"), confirmed);
		assertFalse(popup.isShowing());
	}

	@Test
	public void digitKeysShowEachDigitOnce() {
		show();
		// Ten distinct digit entries show that no digit label repeats; the three CJK labels sort
		// after the digits.
		assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 删除, 清空, 确定]", keys.keySet().toString());
	}
}
