/*
 * Wraps a native speech encoder loaded from the yycodec library. The constructor prepares it for
 * 8000 Hz mono 16-bit input at a given quality. encodeData passes PCM samples to it and turns the
 * native return into one of three result codes. release frees what prepare acquired.
 */
package com.example.soundproject;

import android.util.Log;

public class Encoder {

	static {
		Log.e("Encoder", "LoadLibrary");
		System.loadLibrary("yycodec");
	}
	public static final int ENCODE_SILENCE = 200;
	public static final int ENCODE_SUCCESS = 201;
	public static final int ENCODE_FAIL = 202;
	
	public byte[] silence = null;
	/**
	 * Peak gain read from the native side after a successful encode; it is set to 0 after silence
	 * or failure.
	 */
	public int maxGain = 0;
	
	private int bufIdx = 0;
	public byte[] result = null;
	private int nativePointer = 0;
	public boolean encoderReady = false;
	
	private int mQuality = 0;
	
	public Encoder(int quality) {
		// 8000Hz, 1 channel, 16bit
		int encodeFrameSize = prepare(8000, 1, 16, quality);
		mQuality = quality;
		// prepare reports failure with -1. The buffers then stay null and encoderReady stays
		// false, so encodeData must not be called.
		if (encodeFrameSize == -1) {
			encoderReady = false;
			return;
		}
		
		// Both buffers hold four frames' worth of bytes, e.g. a frame size of 20 gives 80-byte
		// arrays.
		result = new byte[encodeFrameSize*4];
		silence = new byte[encodeFrameSize*4];
		encoderReady = true;
	}
	public void enableAEC(boolean flag) {
		enableaec(flag);
	}
	public static void enableAEC2(boolean flag) {
		enableaec2(flag);
	}
	public  int encodeData(byte[] indata) {
		int encodeResult = 0;	
		// The byte length of the whole array is passed as the size.
		int encodeSize = encode(indata, indata.length);
		if (encodeSize == 0) {//静音
			bufIdx = 0;
			maxGain = 0;
			encodeResult = ENCODE_SILENCE;	
		} else if (bufIdx == result.length) {
			bufIdx = 0;  // 必须置0
			// Only this branch asks the native side for a gain; the other two zero it.
			maxGain = getmaxgain();
			encodeResult = ENCODE_SUCCESS;
		} else {
			bufIdx = 0;
			maxGain = 0;
			encodeResult = ENCODE_FAIL;
		}	
		return encodeResult;
	}

	/**
	 * 释放 prepare 申请的本地编码资源
	 */
	public void release() {
		nativeDelete();
	}
	
	// returns encode frame size
	private native int prepare(int samplerate, int channels, int bitspersample, int quality);
	private native int enableaec(boolean flag);
	private static native int enableaec2(boolean flag);
	private native int encode(byte[] pcm, int size);
	private native int getmaxgain();
	/**
	 * 释放 prepare 方法所申请的资源
	 */
	private native void nativeDelete();
}
