/*
 * Plays decoded audio through an AudioTrack, from either network packets held in a jitter buffer
 * or a local encoded file. The constructor starts a worker thread with its own Looper and Handler.
 * Every playback task runs on that thread, one at a time: ReadTask for streamed packets,
 * FilePlaybackTask for files and TimeoutTask for teardown. Each task passes an encoded block to
 * the native decode, and callback, invoked from native code, writes the decoded PCM to the track
 * through Player.writeData. setupPlayer (or startPlaybackLocalFile) builds the decoder, jitter
 * buffer and track before play or putData. stop and stopPlaybackLocalFile queue the teardown, and
 * release ends the worker thread.
 */
package com.example.soundproject;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public final class AudioPlayer {
	public static interface IProgressUpdate {
		public void ProgressUpdate(int total, int current, int status);
	}

	public static interface IStateChange {
		public void stateChange(int mediaCategory, int state);
	}

	// native method list like C library
	private native int decode(byte[] inputBuffer, int frameSize);

	/**
	 * Configures the native decoder; prepareDecoder calls it with the per-codec input frame size,
	 * rate, channels, bits and profile from AudioProfile.
	 */
	private native boolean prepare(int decoderType, int inputFrameSize,
			int sampleFrequency, int channel, int bitsPerSample, int profile);

	private native void nativeDelete();

	private native void reset();

	private final class FilePlaybackTask implements Runnable {
		/**
		 * Sized by prepare(codec) to one package of encoded input, so each run reads at most this
		 * many bytes.
		 */
		byte[] inputBuffer = null;

		/**
		 * Writes emptyFrameLength zero bytes straight to the track, without the decoder and
		 * without checking the enable flag.
		 */
		private void writeEmptyData() {
			byte[] silence = new byte[emptyFrameLength];
			mPlayer.writeData(silence, emptyFrameLength);
		}

		/**
		 * Buffer size is input bytes per frame times frames per package, e.g. SPEEX_MODE_4 gives
		 * 20 × 4 = 80 bytes and AMRWB gives 41 × 4 = 164. Codecs not listed leave inputBuffer
		 * unchanged.
		 */
		public void prepare(int codec) {
			switch (codec) {
			case AudioProfile.SPEEX_MODE_8:
				inputBuffer = new byte[AudioProfile.Speex.decodeInputFrameSpeexMode8
						* AudioProfile.Speex.framePerPackage];
				break;
			case AudioProfile.SPEEX_MODE_4:
				inputBuffer = new byte[AudioProfile.Speex.decodeInputFrameSpeexMode4
						* AudioProfile.Speex.framePerPackage];
				break;
			case AudioProfile.SPEEX_MODE_2:
				inputBuffer = new byte[AudioProfile.Speex.decodeInputFrameSpeexMode2
						* AudioProfile.Speex.framePerPackage];
				break;
			case AudioProfile.AMRWB:
				inputBuffer = new byte[AudioProfile.AmrWB.decodeInputFrameSize
						* AudioProfile.AmrWB.framePerPackage];
				break;
			default:
				break;
			}
		}

		@Override
		public void run() {
			// Once fIn is null the task neither reads nor reposts, so the loop ends here. The stream
			// is read once, so a stop on another thread can't null it between check and read.
			final FileInputStream in = fIn;
			if (in != null) {
				// Start of the tick, used below to subtract read and decode time from the wait
				// before the next run.
				long curTime = System.currentTimeMillis();
				int len = 0;
				try {
					// On IOException len stays 0, so nothing is decoded, a silent frame is written
					// and the loop goes on.
					len = in.read(inputBuffer);
				} catch (IOException e) {
				}
				// end of file condition:!
				if (len == -1) {
					// finish.
					stopPlaybackLocalFile();
					return;
				}
				// Only the len bytes read are decoded. When decode returns 0, a silent frame is
				// written so the track keeps getting data.
				if (decode(inputBuffer, len) == 0) {
					writeEmptyData();
				}
				// playedBytes counts encoded bytes after the header, the same unit as
				// fileLengthInBytes.
				playedBytes += len;
				double f_pos = (double) playedBytes / fileLengthInBytes;
				int progress = (int) (100 * f_pos);
				long gap = System.currentTimeMillis() - curTime;
				// Ticks are paced about AudioProfile.Speex.fillTime (70 ms) apart for every codec:
				// if reading and decoding took 15 ms, the next run waits 55 ms. A negative gap
				// (clock moved back) or one of at least fillTime reposts at once.
				if (gap < 0)
					mHandler.post(mFilePlaybackTask);
				else if (gap < AudioProfile.Speex.fillTime)
					mHandler.postDelayed(mFilePlaybackTask, AudioProfile.Speex.fillTime - gap);
				else{
					mHandler.post(mFilePlaybackTask);
				}
				
			}
		}
	}

	/**
	 * Owns the single AudioTrack and tracks how much written audio is still queued in it.
	 * initAudio also sets the AudioPlayer fields fillTime, emptyFrameLength, timeoutThreshold and
	 * frameBytes that the tasks read.
	 */
	private final class Player {
		private YYPlayer player;
		private int minSize = 0;
		private int _bufferedPlaySamples = 0;
		private int _bufferedRecSamples = 0;
		private int _playPosition = 0;

		public void initAudio(int codec, int mType) {
			// A track is built only when none exists, so repeated calls, as from setupPlayer and
			// then playLocalFile, keep the first track until releasePlayer clears it.
			if (player == null) {
				_bufferedPlaySamples = 0;
				_bufferedRecSamples = 0;
				_playPosition = 0;
				final int channelConfig, encoding;
				int frequency = 0;
				// SPEEX_MODE_8 shares the value 0 with FILE_SPEEX_MID, so it takes the Speex case
				// too. Unknown codecs throw, which setupPlayer turns into a false result.
				switch (codec) {
				case AudioProfile.FILE_SPEEX_MID:
				case AudioProfile.FILE_SPEEX_LOW:
				case AudioProfile.SPEEX_MODE_2:
				case AudioProfile.SPEEX_MODE_4:
					frequency = AudioProfile.Speex.sampleFrequency;
					channelConfig = AudioProfile.Speex.channel;
					encoding = AudioProfile.Speex.encoding;
					fillTime = AudioProfile.Speex.fillTime;
					emptyFrameLength = 1280;
					timeoutThreshold = AudioProfile.Speex.THRESHOLD;
					frameBytes = AudioProfile.Speex.frameBytes;
					break;
				case AudioProfile.AMRWB:
					channelConfig = AudioProfile.AmrWB.channel;
					frequency = AudioProfile.AmrWB.decodeSampleFreq;
					encoding = AudioProfile.AmrWB.encoding;
					timeoutThreshold = AudioProfile.AmrWB.THRESHOLD;
					emptyFrameLength = AudioProfile.AmrWB.frameBytes
							* AudioProfile.AmrWB.framePerPackage;
					frameBytes = AudioProfile.AmrWB.frameBytes;
					fillTime = AudioProfile.AmrWB.fillTime;
					break;
				case AudioProfile.AACPLUS:
					frequency = AudioProfile.Eaac.sampleFrequency;
					channelConfig = AudioProfile.Eaac.channel;
					encoding = AudioProfile.Eaac.encoding;
					timeoutThreshold = AudioProfile.Eaac.THRESHOLD;
					fillTime = AudioProfile.Eaac.fillTime;
					emptyFrameLength = AudioProfile.Eaac.frameBytes
							* AudioProfile.Eaac.framePerPackage;
					frameBytes = AudioProfile.Eaac.frameBytes;
					break;
				default:
					throw new RuntimeException();
				}

				/*
				 * this is a magic number that is always needed to assure the
				 * voice media will always be available
				 */

				minSize = AudioTrack.getMinBufferSize(frequency, channelConfig,
						encoding) * 2;
				player = new YYPlayer(mType, frequency, channelConfig,
						encoding, minSize, AudioTrack.MODE_STREAM);
				// YYPlayer.play primes the track with silence before starting it.
				player.play();
			}
		}

		/**
		 * Exceptions are only printed, so the remaining steps are skipped after a failure. The
		 * track is dropped either way, so the next initAudio builds a new one.
		 */
		private void releasePlayer() {
			try {
				player.flush();
				player.stop();
				player.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			player = null;
		}

		/**
		 * Returns the audio still queued, in ms. With 640 buffered samples, a head that moved 400
		 * since the last call leaves 240, and at 8000 Hz that is 240 * 1000 / 8000 = 30 ms. A
		 * short write returns -1 and leaves the counts unchanged.
		 */
		private int writeData(byte[] data, int frameLen) {
			int written = player.write(data, 0, frameLen);
			if (written != frameLen)
				return -1;
			// written is in bytes; shifting right by one counts 16-bit samples, e.g. 1280 bytes
			// add 640.
			_bufferedPlaySamples += written >> 1;
			// position of playback head going forward will increment sample
			// count so a
			// reference value must be set and updated with each call
			// record samples
			// Get the playback head position in frames
			// Returns the playback head position expressed in frames
			int playPosition = player.getPlaybackHeadPosition();
			if (playPosition < _playPosition) { // wrap or reset by driver
				_playPosition = 0;
			}
			// If the head moved further than the samples counted, the count clamps to 0 instead of
			// going negative.
			if (playPosition - _playPosition > _bufferedPlaySamples) {
				// got more samples back than _this_ timer thought buffer had
				// ignoring what other timers might have in buffer
				_bufferedPlaySamples = 0;
			} else {
				_bufferedPlaySamples -= (playPosition - _playPosition);
			}
			_playPosition = playPosition;
			return _bufferedPlaySamples * 1000 / player.getSampleRate();
		}
	};

	/**
	 * Each tick takes one frame from the jitter buffer. A normal frame is decoded. A zero prefetch
	 * frame (still prefetching) and a missing frame (gap) write silence. A zero empty frame (buffer
	 * ran dry) writes nothing.
	 */
	private final class ReadTask implements Runnable {
		/**
		 * The same silent write as the file task's, used on every tick that decodes nothing.
		 */
		private void writeEmptyData() {
			byte[] silence = new byte[emptyFrameLength];
			mPlayer.writeData(silence, emptyFrameLength);
		}

		@Override
		public void run() {
			// timeTAG marks the start of the tick, so the repost below waits only the rest of
			// fillTime.
			timeTAG = System.currentTimeMillis();
			IJitterBuffer.Data data = jb.getFrame();
			if (data.type == IJitterBuffer.PJMEDIA_JB_NORMAL_FRAME) {
				normalPackageCount++;
				if (decode(data.value.payload, data.value.payload.length) == 0) {
					writeEmptyData();
				}
				// A normal frame cancels any pending timeout, since data is flowing again.
				if (alreadyPlaced) {
					mHandler.removeCallbacks(mTimeout);
				}
				alreadyPlaced = false;
			} else if (data.type == IJitterBuffer.PJMEDIA_JB_ZERO_PREFETCH_FRAME) {
				writeEmptyData();
				// alreadyPlaced keeps a single TimeoutTask pending. If prefetching lasts
				// timeoutThreshold ms (3000 for AMRWB and AACPLUS, 40000 for Speex), the timeout
				// tears playback down.
				if (!alreadyPlaced) {
					mHandler.postDelayed(mTimeout, timeoutThreshold);
					alreadyPlaced = true;
				}
			}
			else if (data.type == IJitterBuffer.PJMEDIA_JB_MISSING_FRAME) {
				writeEmptyData();
				// Resets the native decoder after a gap, then counts the loss for getMissingRate.
				reset();
				missingPackageCount++;
			}
			// Same pacing as the file task, but with the fillTime chosen by initAudio.
			long next = System.currentTimeMillis() - timeTAG;
			if (next < 0)
				mHandler.post(mReadTask);
			else if(next < fillTime)
				mHandler.postDelayed(mReadTask, fillTime - next);
			else {
				mHandler.post(mReadTask);
			}
		}
	}// ReadTask

	/**
	 * Teardown run on the worker thread: it stops the read loop, drops the track, clears the
	 * jitter buffer and deletes the native decoder, so playing again needs setupPlayer to rebuild
	 * them first.
	 */
	private final class TimeoutTask implements Runnable {
		@Override
		public void run() {
			mHandler.removeCallbacks(mReadTask);
			if (mPlayer != null) {
				mPlayer.releasePlayer();
			}
			jb.reset();
			nativeDelete();
		}
	}

	/**
	 * AudioTrack that writes one buffer of silence before each play. mFrameSize is bytes per
	 * frame: 16-bit stereo gives 2 × 2 = 4, 16-bit mono gives 2.
	 */
	private final class YYPlayer extends AudioTrack {
		private int mFrameSize;

		public YYPlayer(int streamType, int sampleRateInHz,
				int channelConfig, int audioFormat, int bufferSizeInBytes,
				int mode) throws IllegalArgumentException {
			super(streamType, sampleRateInHz, channelConfig, audioFormat,
					bufferSizeInBytes, mode);
			if (audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
				mFrameSize = 2 * getChannelCount();
			} else {
				// use PCM 8BIT as default
				mFrameSize = getChannelCount();
			}
		}

		@Override
		public void play() throws IllegalStateException {
			initBuffer();
			super.play();
		}

		public void initBuffer() {
			// Zero bytes for the track's whole native frame count, so playback starts on silence.
			byte[] audioData = new byte[getNativeFrameCount() * mFrameSize];
			write(audioData, 0, audioData.length);
		}
	}

	/**
	 * Waits for startSignal, then creates a Looper and mHandler on itself and counts down
	 * doneSignal so that startWorkingThread can return. Looper.loop then runs posted tasks until
	 * stopWorkingThread quits it.
	 */
	class WorkingThread extends Thread {
		private final CountDownLatch startSignal;
		private final CountDownLatch doneSignal;

		WorkingThread(CountDownLatch startSignal, CountDownLatch doneSignal) {
			super("AudioPlayer Working thread");
			this.startSignal = startSignal;
			this.doneSignal = doneSignal;
		}

		@Override
		public void run() {
			try {
				startSignal.await();
				Looper.prepare();
				mHandler = new Handler();
				doneSignal.countDown();
				Looper.loop();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}

	}

	static {
		Log.e("AudioPlayer", "LoadLibrary");
		// Loads the native codec library when the class loads, before any native method can be
		// called.
		System.loadLibrary("yycodec");
	}

	/**
	 * Set by setupPlayer; playLocalFile uses it to build the track and the input buffer.
	 */
	public int codec = AudioProfile.CODEC_NONE;
	/**
	 * When false, callback drops decoded audio and returns 0.
	 */
	public boolean enable = true;// mute flag
	public final static int MEDIA_TYPE_VOICE_CALL = 100;
	public final static int MEDIA_TYPE_STREAM_MUSIC = 101;
	public final static int REMOVE_ME = 9;
	private final Player mPlayer;
	private IJitterBuffer jb;
	private Handler mHandler = null;

	@SuppressWarnings("unused")
	private int nativePointer = 0;
	private byte[] result = new byte[10240];
	/**
	 * Per-codec settings filled by initAudio: the timeout delay and the tick period in ms, and the
	 * silent-write length in bytes.
	 */
	private int timeoutThreshold = 0;
	private int fillTime = 0;
	private int emptyFrameLength = 0;
	private int frameBytes = 0;
	private long timeTAG;
	private int totalPackageCount = 0;
	/**
	 * ReadTask increments these and the statistics getters read them; no method here resets them.
	 */
	private int missingPackageCount = 0;
	private int normalPackageCount = 0;
	@SuppressWarnings("unused")
	private long rtt = 0;
	@SuppressWarnings("unused")
	private long rttwithjb = 0;
	private int mediaType;
	public boolean running = false;

	private final ReadTask mReadTask;
	private final TimeoutTask mTimeout;
	@SuppressWarnings("unused")
	private long timeGap = 0;
	@SuppressWarnings("unused")
	private int remoteTimeTAG = 0;
	/**
	 * Set when ReadTask posts the timeout, cleared when a normal frame cancels it.
	 */
	private boolean alreadyPlaced = false;

	/**
	 * Opened by playLocalFile and nulled by stopPlaybackLocalFile. fileLengthInBytes excludes the
	 * header, and playedBytes counts the bytes read since then.
	 */
	private FileInputStream fIn = null;
	private int fileLengthInBytes = 0;
	private int playedBytes = 0;
	private WorkingThread mWorkingThread = null;
	private final FilePlaybackTask mFilePlaybackTask;

	
	/**
	 * Blocks the caller until the worker has created mHandler, so play, stop and the file methods
	 * can post right after construction.
	 */
	private void startWorkingThread() {
		final CountDownLatch startSignal = new CountDownLatch(1);
		final CountDownLatch doneSignal = new CountDownLatch(1);
		mWorkingThread = new WorkingThread(startSignal, doneSignal);
				mWorkingThread.start();
		startSignal.countDown();
		try {
			doneSignal.await();
		} catch (Exception ex) {
			assert mHandler != null;
			assert mWorkingThread != null;
		}
	}

	private void stopWorkingThread() {
		if (mHandler != null) {
			// Quitting the looper ends the worker thread; tasks still queued are not run.
			mHandler.getLooper().quit();
		}
	}

	public AudioPlayer() {
		mReadTask = new ReadTask();
		mTimeout = new TimeoutTask();
		this.mPlayer = new Player();
		this.jb = null;
		// passed as the AudioTrack stream type
		mediaType = AudioManager.STREAM_MUSIC;
		mFilePlaybackTask = new FilePlaybackTask();
		// create the dedicated thread that owns the handler for playback tasks
		startWorkingThread();
		enable = true;
	}

	/**
	 * Builds a new player with its own worker thread, sets it up for the file's codec and starts
	 * file playback at once.
	 */
	public static AudioPlayer startPlaybackLocalFile(String uri) {
		AudioPlayer ap = new AudioPlayer();
		int codec = MediaFileUtil.getCodec(uri);
		// FILE_SPEEX_LOW is played as SPEEX_MODE_4. Other codec values are used as they come.
		if (codec == AudioProfile.FILE_SPEEX_LOW) {
			// prepareDecoder and FilePlaybackTask.prepare have no FILE_SPEEX_LOW case, so the
			// mapped value gets a decoder and an input buffer.
			codec = AudioProfile.SPEEX_MODE_4;
		}
		ap.setupPlayer(codec);
		ap.playLocalFile(uri);

		return ap;
	}

	/**
	 * Returns writeData's buffered-ms value or -1, or 0 when muted.
	 */
	private final int callback(final int len) {
		if (enable) {
			// called by native code. The decoded PCM data is in private member
			// result
			return mPlayer.writeData(result, len);
		}
		return 0;
	}

	/**
	 * The decoder and jitter buffer are prepared before the track. A false result comes only from
	 * a RuntimeException in initAudio, such as an unknown codec or an AudioTrack rejecting the
	 * format.
	 */
	public boolean setupPlayer(int mcodecs) {
		boolean res = true;
		codec = mcodecs;
		prepareDecoder(mcodecs);
		prepareJitterBuffer(mcodecs);
		try {
			mPlayer.initAudio(mcodecs, mediaType);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			res = false;
		}
		return res;
	}

	/**
	 * An unlisted codec such as FILE_SPEEX_LOW prepares nothing.
	 */
	private void prepareDecoder(int mcodec) {
		switch (mcodec) {
		case AudioProfile.AACPLUS:
			prepare(mcodec, AudioProfile.Eaac.decodeInputFrameSize,
					AudioProfile.Eaac.decodeSampleFreq,
					AudioProfile.Eaac.decodeChannels,
					AudioProfile.Eaac.decodeBitsPerSample,
					AudioProfile.Eaac.decodeProfile);
			break;
		case AudioProfile.SPEEX_MODE_8:
			prepare(mcodec, AudioProfile.Speex.decodeInputFrameSpeexMode8,
					AudioProfile.Speex.decodeSampleFreq,
					AudioProfile.Speex.decodeChannels,
					AudioProfile.Speex.decodeBitsPerSample,
					AudioProfile.Speex.decodeProfileSpeexMode8);
			break;
		case AudioProfile.SPEEX_MODE_2:
			prepare(mcodec, AudioProfile.Speex.decodeInputFrameSpeexMode2,
					AudioProfile.Speex.decodeSampleFreq,
					AudioProfile.Speex.decodeChannels,
					AudioProfile.Speex.decodeBitsPerSample,
					AudioProfile.Speex.decodeProfileSpeexMode2);
			break;
		case AudioProfile.SPEEX_MODE_4:
			prepare(mcodec, AudioProfile.Speex.decodeInputFrameSpeexMode4,
					AudioProfile.Speex.decodeSampleFreq,
					AudioProfile.Speex.decodeChannels,
					AudioProfile.Speex.decodeBitsPerSample,
					AudioProfile.Speex.decodeProfileSpeexMode4);
			break;
		case AudioProfile.AMRWB:
			prepare(mcodec, AudioProfile.AmrWB.decodeInputFrameSize,
					AudioProfile.AmrWB.decodeSampleFreq,
					AudioProfile.AmrWB.decodeChannels,
					AudioProfile.AmrWB.decodeBitsPerSample,
					AudioProfile.AmrWB.decodeProfile);
			break;
		default:
			break;
		}
	}

	/**
	 * Capacity and prefetch are counted in frames. An unlisted codec keeps the previous jb, which
	 * is null on a new player.
	 */
	private void prepareJitterBuffer(int mcodec) {
		switch (mcodec) {
		case AudioProfile.AACPLUS:
			this.jb = new DummyJitterBuffer(AudioProfile.Eaac.jbCapacity,
					AudioProfile.Eaac.jbPrefetch, "JB_EAAC");
			break;
		case AudioProfile.SPEEX_MODE_8:
		case AudioProfile.SPEEX_MODE_4:
		case AudioProfile.SPEEX_MODE_2:
			this.jb = new DummyJitterBuffer(AudioProfile.Speex.jbCapacityPackage,
					AudioProfile.Speex.jbPrefetchPackage, "JB_SPEEX");
			break;
		case AudioProfile.AMRWB:
			this.jb = new DummyJitterBuffer(AudioProfile.AmrWB.jbCapacity,
					AudioProfile.AmrWB.jbPrefetch, "JB_AMRWB");
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the read loop on the worker thread. setupPlayer must have run first, since ReadTask
	 * reads jb and writes to the track.
	 */
	public void play() {
		running = true;
		mHandler.post(mReadTask);
	}

	/**
	 * The teardown is queued behind any task already posted and cancels the read loop when it
	 * runs.
	 */
	public void stop() {
		running = false;
		mHandler.post(mTimeout);
	}

	public void release() {
		stopWorkingThread();
	}

	/**
	 * The jitter buffer's methods are synchronized, so this can be called off the worker thread
	 * while ReadTask reads.
	 */
	public void putData(ChatQualityVoiceRes data) {
		jb.putFrame(data);
	}

	/**
	 * returns the percentage of missing packages among all packages taken
	 * from the jitter buffer.
	 */
	public final int getMissingRate() {
		// For example, 3 missing and 97 normal give 3. With no packages counted, 0.0/0 is NaN and
		// the cast returns 0.
		double pect = (double) missingPackageCount / (missingPackageCount + normalPackageCount) * 100;
		return (int) pect;
	}

	/**
	 * return the total package amount.
	 */
	public final int getTotalPackage() {
		// Only normal and missing frames are counted; prefetch and empty ticks are not.
		return (normalPackageCount + missingPackageCount);
	}

	public final int getMissingPackage() {
		return this.missingPackageCount;
	}

	public void playLocalFile(String uri) {
		File f = new File(uri);
		// Counts only the body after the header; the header is read into head and not used
		// further.
		fileLengthInBytes = (int) (f.length()) - MediaFileUtil.HEAD_LENGTH;
		byte[] head = new byte[MediaFileUtil.HEAD_LENGTH];
		// A missing file returns before any task is posted; an IOException on the header still
		// goes on to play.
		try {
			fIn = new FileInputStream(uri);
			fIn.read(head);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The track is built first, then the input buffer, then the first post is made. run reads
		// into inputBuffer at once, so prepare has to come before the post.
		mPlayer.initAudio(codec, mediaType);
		mFilePlaybackTask.prepare(codec);
		mHandler.post(mFilePlaybackTask);
	}

	/**
	 * FilePlaybackTask calls this at end of file, and callers may call it too. Nulling fIn keeps a
	 * task already running from reposting, and the posted TimeoutTask then releases the track and
	 * the decoder.
	 */
	public void stopPlaybackLocalFile() {
		mHandler.removeCallbacks(mFilePlaybackTask);
		try {
			if (fIn != null) {
				fIn.close();
				fIn = null;
			}
		} catch (IOException e) {
		}
		mHandler.post(mTimeout);
	}

}
