/*
 * Captures microphone audio into an encoded voice file. The constructor acquires the AudioRecord
 * and Encoder and throws if either is unusable. start opens the RecordFileWriter and launches a
 * thread that loops read, encode, write. release stops that loop, joins the thread, then frees
 * recorder, file and encoder in that order. mRunning is the only state the caller and the
 * recording thread share.
 */
package com.example.soundproject;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records a voice message: reads 8 kHz mono 16-bit PCM on its own thread, 1280 bytes (80 ms) at a
 * time, encodes each block with Speex mode 4 and writes it through RecordFileWriter.
 */
public class Recorder implements Runnable {
	private static final int BLOCK = 1280;

	private final AudioRecord mRecord;
	private final Encoder mEncoder;
	private RecordFileWriter mWriter = null;
	private Thread mThread = null;
	private volatile boolean mRunning = false;

	public Recorder() throws Exception {
		// Never below one BLOCK, so that a single read can fill pcm even when the platform minimum
		// is smaller.
		int size = Math.max(AudioRecord.getMinBufferSize(AudioProfile.Speex.sampleFrequency,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), BLOCK);
		mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioProfile.Speex.sampleFrequency,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			// Freed here because a throwing constructor leaves no object on which release could
			// ever be called.
			mRecord.release();
			throw new Exception("no microphone");
		}
		// RecordFileWriter's header names codec 21, SPEEX_MODE_4: quality 4, 20 bytes a frame.
		mEncoder = new Encoder(AudioProfile.Speex.decodeProfileSpeexMode4);
		if (!mEncoder.encoderReady) {
			mRecord.release();
			throw new Exception("no encoder");
		}
	}

	public void start(String fileName) {
		try {
			mWriter = new RecordFileWriter(fileName, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		mRecord.startRecording();
		mRunning = true;
		mThread = new Thread(this, "Recorder");
		mThread.start();
	}

	@Override
	public void run() {
		byte[] pcm = new byte[BLOCK];
		while (mRunning) {
			// A short read, or any encoder result but ENCODE_SUCCESS, drops the block and the loop
			// simply reads again.
			if (mRecord.read(pcm, 0, BLOCK) == BLOCK
					&& mEncoder.encodeData(pcm) == Encoder.ENCODE_SUCCESS) {
				try {
					mWriter.writeData(mEncoder.result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stops the thread and the AudioRecord, then closes the file (writing its length) and frees
	 * the encoder.
	 */
	public void release() {
		// Clearing the flag ends the loop after its current read, and the join ensures no write is
		// in flight when the file is closed.
		mRunning = false;
		try {
			if (mThread != null)
				mThread.join();
		} catch (InterruptedException e) {
		}
		mRecord.stop();
		mRecord.release();
		try {
			if (mWriter != null)
				mWriter.closeFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mEncoder.release();
	}
}
