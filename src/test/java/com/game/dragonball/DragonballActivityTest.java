/*
 * Robolectric tests that drive DragonballActivity, mostly through DragonballLib's instance, and
 * check which engine calls arrive by reading the lines appended to the file named by
 * DRAGONBALL_ENGINE_LOG. engineLines reads and deletes that file, so each call sees only what
 * happened since the previous one. The Before hook uses it to drop the calls made while the
 * activity starts.
 */
package com.game.dragonball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fgwan.library.R;

import com.game.net.FairytailService;
import com.game.platform.PlatformSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragonballActivityTest {
	/**
	 * The variable must be set: when it is missing, getenv gives null and new File throws before
	 * any test runs.
	 */
	private static final File LOG = new File(System.getenv("DRAGONBALL_ENGINE_LOG"));
	private ActivityController<DragonballActivity> controller;
	private DragonballActivity activity;
	private final DragonballLib lib = DragonballLib.GetInstance();

	/** The lines that the engine stand-in printed since the last call. */
	static List<String> engineLines() throws Exception {
		// A missing file means no engine call happened since the last read.
		List<String> lines = LOG.exists() ? Files.readAllLines(LOG.toPath()) : List.of();
		LOG.delete();
		return lines;
	}

	@Before
	public void launch() throws Exception {
		controller = Robolectric.buildActivity(DragonballActivity.class).setup();
		activity = controller.get();
		engineLines();
	}

	@Test
	public void splashShowsImageThenOpensGameAndEnds() throws Exception {
		Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		Intent next = null;
		// Polls for about five seconds, idling the main looper each time, and keeps the first
		// activity the splash started.
		for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = next != null ? next : shadowOf(splash).getNextStartedActivity();
		}
		assertTrue(((ImageView) splash.findViewById(R.style.nmgc_layout_horizontal)).getDrawable() != null);
		assertEquals(DragonballActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void rendererDrivesEngineFullScreen() throws Exception {
		assertEquals(activity, DragonballActivity.mInstance);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The renderer callbacks are called directly with null GL objects; only the engine calls
		// they make are checked.
		activity.onSurfaceCreated(null, null);
		activity.onSurfaceChanged(null, 640, 480);
		activity.onDrawFrame(null);
		List<String> lines = engineLines();
		assertTrue(lines.get(0).startsWith("initView lib assets "));
		assertTrue(lines.get(0).endsWith(" " + activity.getPackageResourcePath() + " "
				+ DragonballLib.getContentDownloadPath() + " " + activity.getFilesDir() + "/capture.png"));
		assertEquals(List.of("resizeView 640 480", "step"), lines.subList(1, 3));
	}

	@Test
	public void touchAndLifecycleReachEngine() throws Exception {
		// obtain's six-argument form sets pressure and size to 1, hence the trailing 1 1 in each
		// expected line.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 11, 22, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 12, 24, 0));
		controller.pause().resume();
		assertEquals(List.of("appTouchDown 0 10 20 1 1", "appTouchMove 0 11 22 1 1", "appTouchUp 0 12 24 1 1",
				"appPause", "appResume"), engineLines());
	}

	@Test
	public void inputDialogHandsTextBack() throws Exception {
		lib.OpenInputIME("abc", 7);
		// OpenInputIME posts to the UI thread, so the looper is idled before the dialog exists.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = (EditText) shadowOf(dialog).getView();
		assertEquals("abc", edit.getText().toString());
		edit.setText("xyz");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The edited text, not the preset, reaches the engine together with the same input id.
		assertEquals(List.of("appInputSucceed xyz 7"), engineLines());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void webViewUrlAndDeviceFacts() throws Exception {
		lib.CreateWebView(10, 20, 300, 200, "http://127.0.0.1/page");
		shadowOf(Looper.getMainLooper()).idle();
		FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
		// The content view's first child is the activity's own FrameLayout; the GL view is its
		// child 0 and the WebView child 1.
		frame = (FrameLayout) frame.getChildAt(0);
		WebView web = (WebView) frame.getChildAt(1);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.getLayoutParams();
		assertEquals(List.of(10, 20, 300, 200), List.of(lp.leftMargin, lp.topMargin, lp.width, lp.height));
		assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
		lib.CloseWebView();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the GL view remains after closing.
		assertEquals(1, frame.getChildCount());

		lib.OpenURL("http://127.0.0.1/news");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/news", view.getDataString());

		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, lib.DeviceDescribeName());
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 123456789L;
		// The shadow's MemoryInfo is what getMemoryInfo fills, so its byte count comes back as a
		// double.
		shadowOf((ActivityManager) activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
		assertEquals(123456789.0, lib.GetRealMemoryAvailable(), 0);
		assertTrue(DragonballLib.getContentDownloadPath().endsWith("/fairytail/"));
	}

	@Test
	public void serverAddressWrittenAndServiceStarted() throws Exception {
		lib.SetServerIPandUID("127.0.0.1:8080", "key1");
		File msg = new File("/data/data/com.game.dragonball/Message.txt");
		// Three lines: the address, the session key and the app's versionName.
		assertEquals(List.of("127.0.0.1:8080", "key1", "1.0"), Files.readAllLines(msg.toPath()));
		assertEquals(FairytailService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void accountAndPaymentAnswerThroughEngine() throws Exception {
		lib.Login();
		lib.SetPlayerInfo("u", "p1", "name", 3, 0, 9.5, 1000, 2, "s2");
		lib.OpenCenter();
		lib.Logout();
		lib.Pay(1, "gems", 6, "12", 1, "order1", "t", "c", "x", "e", "");
		// The first Pay runs before paid is switched on and fails; the flag is reset afterwards so
		// later tests start unpaid.
		PlatformSdk.setPaidForTest(true);
		lib.Pay(1, "gems", 6, "12", 1, "order2", "t", "c", "x", "e", "");
		PlatformSdk.setPaidForTest(false);
		List<String> lines = engineLines();
		// Checked by pattern: a guest uid and a 36-character token.
		assertTrue(lines.get(0).matches("appLoginSucceed guest\\w+ [-0-9a-f]{36}"));
		assertEquals(List.of("appCallBackLogout true", "appPayFailed 12 order1", "appPaySucceed 12 order2"),
				lines.subList(1, 4));
	}
}
