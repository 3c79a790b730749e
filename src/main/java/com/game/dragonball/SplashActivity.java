/*
 * Shows a full-screen portrait splash image, then opens DragonballActivity and closes itself,
 * driven by one-second timer ticks. A Timer thread counts ticks and posts each count as a message.
 * The main-thread handler acts on counts 1, 2 and 4 and ignores the rest.
 */
package com.game.dragonball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.fgwan.library.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class SplashActivity extends Activity {
	/**
	 * Tick period in ms. With a zero first delay, tick n arrives about n-1 seconds after onCreate.
	 */
	private int SPLASH_DISPLAY_LENGTH = 1000; // 延迟1秒
	private ImageView splash_imageview;
	Timer timer = null;
	/**
	 * Incremented only on the timer thread and sent as message.what.
	 */
	private int tickCount = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Tick 1 at 0 s sets the image, and tick 2 at about 1 s starts DragonballActivity.
			// Tick 3 does nothing, and tick 4 at about 3 s stops the timer and finishes this
			// activity.
			switch (msg.what) {
			case 1:
				splash_imageview.setBackgroundColor(0xFFFFFFFF);
				splash_imageview.setImageResource(R.drawable.anzhi_weibo_login); // 从drawable资源读图标
				splash_imageview.setScaleType(ScaleType.FIT_XY); // 设置显示方式，铺满全屏
				splash_imageview.invalidate();
				// ImageView控件不会自己重新刷新重绘，必须手动重绘一下
				break;
			case 2:
				Intent mainIntent = new Intent(SplashActivity.this,
						DragonballActivity.class);
				startActivity(mainIntent);

				break;
			case 4:
				timer.cancel();
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 使程序全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.anzhi_cusser_problem);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		splash_imageview = findViewById(R.style.nmgc_layout_horizontal);

		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				tickCount++;
				Message message = new Message();
				message.what = tickCount;
				handler.sendMessage(message);
			}
		}, 0, SPLASH_DISPLAY_LENGTH);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early stops the ticks, so it no longer opens the main activity.
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
