/*
 * Bridges native game code and the Android side. Loading the class loads two native libraries, and
 * the native methods are entry points into them; initView hands a DragonballLib instance to native
 * code. Most Java methods forward directly to the static DragonballActivity.mInstance, so that
 * activity must already exist when they run. Audio playback and recording are handled here, each
 * holding at most one active player or recorder.
 */
package com.game.dragonball;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.example.soundproject.AudioPlayer;
import com.example.soundproject.Recorder;

/**
 * 本地C++层调用方法
 */
public class DragonballLib {
	
	static {
		System.loadLibrary("dragonball");
		System.loadLibrary("yycodec");
	}

	static DragonballLib mInstance;
	/**
	 * Lazy singleton: the first call creates the instance, and later calls return the same one.
	 */
	static DragonballLib GetInstance() {
		if (mInstance == null) {
			mInstance = new DragonballLib();
		}
		return mInstance;
	}
	
	/**
	 * Forwards to the activity, as do the other non-audio methods; DragonballActivity.mInstance
	 * must be set first.
	 */
	public void OpenInputIME(String defaultText, int inputId) {
		DragonballActivity.mInstance.OpenInputIME(defaultText, inputId);
	}
	
	public void CloseInputIME() {
		DragonballActivity.mInstance.CloseInputIME();
	}

	public void SetServerIPandUID(String strServerIP, String strSessionKey){
		DragonballActivity.mInstance.SetServerIPandUID(strServerIP, strSessionKey);
	}
	
	public void CreateWebView(int x,int y, int w, int h,String url) {
		DragonballActivity.mInstance.CreateWebView(x, y, w, h, url);
	}
	
	public void CloseWebView() {
		DragonballActivity.mInstance.CloseWebView();
	}
	
	public String DeviceDescribeName() {
		return DragonballActivity.mInstance.DeviceDescribeName();
	}

	public double GetRealMemoryAvailable() {
		return DragonballActivity.mInstance.GetRealMemoryAvailable();
	}
	
	public void OpenURL(String url){
		DragonballActivity.mInstance.OpenURL(url);
	}
	
	AudioPlayer mPlayer = null;
	/**
	 * Stops and releases any current player first, so a second call replaces the first sound
	 * instead of overlapping it.
	 */
	public void PlayYYSound(String strFileName)
	{
		Log.w("DragonSound", String.format("PlayYYSound start: %s", strFileName));
		StopYYSound();
		mPlayer = AudioPlayer.startPlaybackLocalFile(strFileName);
	}

	public void StopYYSound()
	{
		Log.w("DragonSound", "StopYYSound");
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	Recorder mRec = null;
	/**
	 * Releases any current recorder before creating a new one. If the constructor throws, the
	 * failure is logged, mRec stays null and start is not called.
	 */
	public void StartYYRecord(String strFileName)
	{
		Log.w("DragonSound", String.format("StartYYRecord start: %s", strFileName));
		StopYYRecord();
		try {
		mRec = new Recorder();
		} catch (Exception e) {
			Log.w("DragonSound", "StartYYRecord failed", e);
			return;
		}
		mRec.start(strFileName);
		Log.w("DragonSound", "StartYYRecord OK");
	}

	public void StopYYRecord()
	{
		Log.w("DragonSound", "StopYYRecord");
		if (mRec != null) {
			mRec.release();
			mRec = null;
		}
	}
	
	//app callback  function begin
	public static native void appLoginSucceed(String uid, String token);
	public static native void appLoginFailed();
	public static native void appCallBackTKN(String tkn);
	public static native void appRestart(String token);
	public static native void appCallBackLogout(boolean b);
	public static native void appPaySucceed(int productId, String orderId);
	public static native void appPayFailed(int productId, String orderId);
	public static native void appTouchDown(int id, float x, float y, float pressure, float size);
	public static native void appTouchMove(int id, float x, float y, float pressure, float size);
	public static native void appTouchUp(int id, float x, float y, float pressure, float size);
	public static native void appInputSucceed(String str, int inputId);
	public static native void appPause();
	public static native void appResume();
	//app callback function end
	

	public void Logout(){
		DragonballActivity.mInstance.Logout();
	}
	
	public void Login(){
		DragonballActivity.mInstance.Login();
	}
	
	public void SetPlayerInfo(String uid,String playerId, String playerName, int level, int vip, double balance, double createTime, int serverId, String serverName){
		DragonballActivity.mInstance.SetPlayerInfo(uid, playerId, playerName, level, vip, balance, createTime, serverId, serverName);
	}
	
	public void OpenCenter(){
		DragonballActivity.mInstance.OpenCenter();
	}
	
	
	public void Pay(double packageId, String packageName, double packagePrice, String productId, int productCount, String outOrderId, String orderTime, String serviceCode, String exOrderId, String exEncodeTime, String extend){
		DragonballActivity.mInstance.pay(packageId, packageName, packagePrice, productId, productCount, outOrderId,
				orderTime, serviceCode, exOrderId, exEncodeTime, extend);
	}
	
	/**
	 * Passes a DragonballLib instance to native code, together with the asset manager, screen
	 * size, a session value and paths.
	 */
	public static native void initView(DragonballLib dragonLib, AssetManager assets, int scrnW, int scrnH, long session, String strAppPath, String strDataPath, String strPngFile);
	public static native void resizeView(int newW, int newH);
	public static native void step();
	

	@SuppressLint("SdCardPath")
	public static String getContentDownloadPath()
	{
		// Uses external storage only when its state is MEDIA_MOUNTED; otherwise it falls back to
		// the app's data directory, which needs DragonballActivity.mInstance. Example: with
		// storage mounted at /sdcard the result is /sdcard/fairytail/, always with a trailing
		// slash.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String sSDCardDirectory;
		if (sdCardExist) {
			sSDCardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			sSDCardDirectory = "/data/data/" + DragonballActivity.mInstance.getPackageName();
		}
		return sSDCardDirectory + "/fairytail/";
	}
}
