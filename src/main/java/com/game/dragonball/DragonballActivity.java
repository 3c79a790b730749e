/*
 * Hosts the game engine. onCreate builds a full-screen FrameLayout holding a GLSurfaceView that
 * renders through this activity, so the GL callbacks drive DragonballLib's initView, resizeView
 * and step, and touches, pause and resume are forwarded the same way. Methods that change views
 * post their work with runOnUiThread and keep the dialog or WebView in a field for the matching
 * Close method. Login, player info and payment go through PlatformSdk, whose listeners report back
 * to DragonballLib.
 */
package com.game.dragonball;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.game.net.FairytailService;
import com.game.platform.PlatformSdk;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game screen. The engine draws into the GL view, and DragonballLib forwards the engine's
 * calls to the methods below, from the engine's own thread.
 */
public class DragonballActivity extends Activity implements GLSurfaceView.Renderer {
	/**
	 * Assigned only in onCreate, to the newest instance; nothing in this class ever resets it.
	 */
	public static DragonballActivity mInstance = null;
	private FrameLayout mFrame;
	private GLSurfaceView mGLView;
	private WebView mWebView = null;
	private AlertDialog mInputDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mGLView = new GLSurfaceView(this);
		mGLView.setRenderer(this);
		mFrame = new FrameLayout(this);
		mFrame.addView(mGLView);
		setContentView(mFrame);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs on the GL thread each time a surface is created, passing the view's current size,
		// the APK path, the content download path and a capture.png path under the files
		// directory; onSurfaceChanged then follows with the actual size.
		DragonballLib.initView(DragonballLib.GetInstance(), getAssets(), mGLView.getWidth(),
				mGLView.getHeight(), 0, getPackageResourcePath(),
				DragonballLib.getContentDownloadPath(), getFilesDir() + "/capture.png");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		DragonballLib.resizeView(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		DragonballLib.step();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The action index applies to down and up events only, e.g. a second finger landing gives
		// ACTION_POINTER_DOWN at index 1, and only that pointer's id reaches appTouchDown.
		int index = event.getActionIndex();
		int id = event.getPointerId(index);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			DragonballLib.appTouchDown(id, event.getX(index), event.getY(index),
					event.getPressure(index), event.getSize(index));
			break;
		case MotionEvent.ACTION_MOVE:
			// A move event batches every active pointer, so each one is reported, not only the one
			// at the action index.
			for (int i = 0; i < event.getPointerCount(); i++) {
				DragonballLib.appTouchMove(event.getPointerId(i), event.getX(i), event.getY(i),
						event.getPressure(i), event.getSize(i));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			DragonballLib.appTouchUp(id, event.getX(index), event.getY(index),
					event.getPressure(index), event.getSize(index));
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the GL view first halts the render loop, so step is not called while the engine
		// handles appPause.
		mGLView.onPause();
		DragonballLib.appPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		DragonballLib.appResume();
	}

	/**
	 * Callable from any thread, since the work is posted to the UI thread. Both the keyboard
	 * action and the OK button run finish, which hands the edited text and inputId to
	 * appInputSucceed and then closes the dialog: preset "abc" for id 7, edited to "xyz", reaches
	 * the engine as appInputSucceed with xyz and 7.
	 */
	public void OpenInputIME(final String defaultText, final int inputId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText edit = new EditText(DragonballActivity.this);
				edit.setText(defaultText);
				edit.setSingleLine(true);
				edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
				final Runnable finish = new Runnable() {
					@Override
					public void run() {
						DragonballLib.appInputSucceed(edit.getText().toString(), inputId);
						CloseInputIME();
					}
				};
				// actionId is ignored, so any editor action ends input; returning true stops
				// further handling of that action.
				edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						finish.run();
						return true;
					}
				});
				mInputDialog = new AlertDialog.Builder(DragonballActivity.this).setView(edit)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish.run();
							}
						}).create();
				mInputDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				mInputDialog.show();
				edit.requestFocus();
			}
		});
	}

	/**
	 * Posted to the UI thread like OpenInputIME; nulling the field after dismissing makes later
	 * calls do nothing.
	 */
	public void CloseInputIME() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mInputDialog != null) {
					mInputDialog.dismiss();
					mInputDialog = null;
				}
			}
		});
	}

	public void SetServerIPandUID(String strServerIP, String strSessionKey) {
		// FairytailService.onCreate reads this file: server IP, session key, version.
		try {
			File fMsg = new File("/data/data/" + getPackageName() + "/Message.txt");
			fMsg.getParentFile().mkdirs();
			FileWriter writer = new FileWriter(fMsg);
			writer.write(strServerIP + "\n" + strSessionKey + "\n"
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "\n");
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Started after the writer is closed so the service reads complete contents; it is started
		// even when writing failed.
		startService(new Intent(this, FairytailService.class));
	}

	/**
	 * x and y become the left and top margins and w and h the size, in pixels, within mFrame;
	 * being added after the GL view, the WebView draws on top.
	 */
	public void CreateWebView(final int x, final int y, final int w, final int h, final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView = new WebView(DragonballActivity.this);
				mWebView.setWebViewClient(new WebViewClient());
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
				lp.leftMargin = x;
				lp.topMargin = y;
				mFrame.addView(mWebView, lp);
				mWebView.loadUrl(url);
			}
		});
	}

	public void CloseWebView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					// Removed from the hierarchy before destroy, as WebView requires; with no open
					// view nothing happens.
					mFrame.removeView(mWebView);
					mWebView.destroy();
					mWebView = null;
				}
			}
		});
	}

	public String DeviceDescribeName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public double GetRealMemoryAvailable() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(info);
		// availMem is a byte count widened to double, e.g. 123456789 gives 123456789.0.
		return info.availMem;
	}

	public void OpenURL(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private final PlatformSdk.LoginListener mLoginListener = new PlatformSdk.LoginListener() {
		@Override
		public void onLoginSucceed(String uid, String token) {
			DragonballLib.appLoginSucceed(uid, token);
		}

		@Override
		public void onLogout() {
			DragonballLib.appCallBackLogout(true);
		}
	};

	public void Login() {
		PlatformSdk.login(mLoginListener);
	}

	public void Logout() {
		PlatformSdk.logout(mLoginListener);
	}

	public void OpenCenter() {
		PlatformSdk.openCenter();
	}

	public void SetPlayerInfo(String uid, String playerId, String playerName, int level, int vip,
			double balance, double createTime, int serverId, String serverName) {
		// Joined with single spaces, e.g. u, p1, name, 3, 0, 9.5, 1000, 2, s2 gives "u p1 name 3 0
		// 9.5 1000.0 2 s2", since a double always prints with a decimal.
		PlatformSdk.setPlayerInfo(uid + " " + playerId + " " + playerName + " " + level + " " + vip
				+ " " + balance + " " + createTime + " " + serverId + " " + serverName);
	}

	public void pay(double packageId, String packageName, double packagePrice, final String productId,
			int productCount, final String outOrderId, String orderTime, String serviceCode,
			String exOrderId, String exEncodeTime, String extend) {
		PlatformSdk.pay(packageName, packagePrice, outOrderId, new PlatformSdk.PayListener() {
			@Override
			public void onPayFinished(boolean paid) {
				if (paid) {
					// productId must be a decimal integer: "12" with order "order2" becomes
					// appPaySucceed with 12 and order2, and a refusal becomes appPayFailed with
					// the same pair; other text makes parseInt throw inside the callback.
					DragonballLib.appPaySucceed(Integer.parseInt(productId), outOrderId);
				} else {
					DragonballLib.appPayFailed(Integer.parseInt(productId), outOrderId);
				}
			}
		});
	}
}
