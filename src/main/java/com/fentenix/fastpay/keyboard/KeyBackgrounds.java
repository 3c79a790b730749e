/*
 * Builds the keyboard's drawables: both key kinds go through keyBackground, which pairs two
 * rounded, outlined GradientDrawables in a StateListDrawable, the darker one for the pressed
 * state.
 */
package com.fentenix.fastpay.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.fentenix.fastpay.util.DensityUtil;

/**
 * Key and popup backgrounds made in code. SecureKeyboard leaves the key text in the theme's
 * colour, so the key colours are mid-tones that keep both white and black text readable
 * (about 4.5:1 at rest, 3.5:1 pressed).
 */
final class KeyBackgrounds {

	static Drawable createDigitKeyBackground(Context ctx) {
		return keyBackground(ctx, 0xff64788c, 0xff556677);
	}

	static Drawable createFunctionKeyBackground(Context ctx) {
		return keyBackground(ctx, 0xffb65e00, 0xff945512);
	}

	/** Set on both the root view and the popup, so the screen behind is dimmed about 64%. */
	static Drawable createPopupBackground() {
		return new ColorDrawable(0x66000000);
	}

	private static Drawable keyBackground(Context ctx, int normal, int pressed) {
		StateListDrawable states = new StateListDrawable();
		// Added before the empty state set because a StateListDrawable takes the first matching
		// entry, and an empty set matches every state.
		states.addState(new int[] { android.R.attr.state_pressed }, key(ctx, pressed));
		states.addState(new int[0], key(ctx, normal));
		return states;
	}

	private static Drawable key(Context ctx, int color) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(color);
		// The radius keeps the float 4 dp, while the stroke width is truncated to whole pixels: 1
		// dp at density 1.5 gives 1 px.
		gd.setCornerRadius(DensityUtil.dip2px(4, ctx));
		gd.setStroke((int) DensityUtil.dip2px(1, ctx), 0xff212a37);
		return gd;
	}
}
