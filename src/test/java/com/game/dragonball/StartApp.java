/*
 * Launches whatever activity the manifest names as launcher, pumps the main looper until that
 * splash activity finishes, then builds the game activity from the intent the splash opened and
 * calls its renderer callbacks by hand for three frames.
 */
package com.game.dragonball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.fgwan.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, from the manifest's launcher entry (see the README).
 * Robolectric gives the GL view no surface, so this plays the GL thread's part.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher's class name is loaded by reflection; asSubclass throws ClassCastException
		// if it is not an Activity, and a manifest with no launcher entry leaves launcher null
		// here.
		Class<? extends Activity> entry = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(entry, launcher).setup().get();
		System.out.println("started " + entry.getSimpleName());
		Intent next = null;
		boolean shown = false;
		do {
			// Sleeping gives other threads time to post work; idle then runs everything queued on
			// the main looper, so the loop moves forward in 100 ms steps.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			ImageView image = (ImageView) splash.findViewById(R.style.nmgc_layout_horizontal);
			if (!shown && (shown = image.getDrawable() != null)) {
				System.out.println("splash shows " + image.getDrawable());
			}
			// getNextStartedActivity removes the intent it returns, so only the first one is
			// captured, and that one is used to build the game activity.
			if (next == null && (next = shadowOf(splash).getNextStartedActivity()) != null) {
				System.out.println("splash opens " + next.getComponent().getClassName());
			}
		} while (!splash.isFinishing());
		System.out.println("splash ended");
		DragonballActivity game = Robolectric.buildActivity(DragonballActivity.class, next).setup().get();
		int w = game.getWindow().getDecorView().getWidth();
		int h = game.getWindow().getDecorView().getHeight();
		game.onSurfaceCreated(null, null);
		game.onSurfaceChanged(null, w, h);
		for (int i = 0; i < 3; i++) {
			game.onDrawFrame(null);
		}
		System.out.println("game screen " + w + "x" + h + " drew 3 frames");
	}
}
