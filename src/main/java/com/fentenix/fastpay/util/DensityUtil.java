/*
 * Scales dp by display density as a float, e.g. 4 dp at density 2 gives 8.0; callers round as they
 * need.
 */
package com.fentenix.fastpay.util;

import android.content.Context;

public final class DensityUtil {

	/** dp to pixels by the display's density. */
	public static float dip2px(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
