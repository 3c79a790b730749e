/*
 * Constant tables for the player. They give codec ids and, per codec, the track format, decoder
 * input and output settings, tick period, timeout and jitter-buffer sizes. AudioPlayer reads them
 * to configure decoding, playback and buffering.
 */
package com.example.soundproject;

import android.media.AudioFormat;

public class AudioProfile {
	/**
	 * Maps a packet sequence number to a jitter-buffer index by integer halving, so 10 and 11 both
	 * give 5 and the later of the two is discarded.
	 */
	static int getSeq(int seq) {
		return seq/2;
	}
	
	public final static int CODEC_NONE = -1;
	
	public final static int SPEEX_MODE_8 = 0;
	public final static int SPEEX_MODE_4 = 21;
	public final static int SPEEX_MODE_2 = 23;
	public final static int AMRWB = 3;
	
	/**
	 * File ids overlap stream ids: FILE_SPEEX_MID equals SPEEX_MODE_8 and FILE_VOICE_HIGH equals
	 * AMRWB, so each pair takes the same switch case.
	 */
	public final static int FILE_SPEEX_MID = 0;
	public final static int FILE_SPEEX_LOW = 2;
	public final static int FILE_VOICE_HIGH = 3;
	
	public final static int AACPLUS = 1;
	public final static long TIMETAGSTARTPOINT = 1308000000000L;
	/**
	 * The track runs at 44100 Hz stereo while the decoder is set to 22050 Hz mono. fillTime is the
	 * tick period in ms and THRESHOLD the prefetch timeout in ms.
	 */
	class Eaac {
		final static int fillTime = 70;
		final static int channel = AudioFormat.CHANNEL_OUT_STEREO;
		final static int encoding = AudioFormat.ENCODING_PCM_16BIT;
		final static int THRESHOLD = 3000;
		final static int decodeSampleFreq = 22050;
		final static int decodeChannels = 1;
		final static int decodeBitsPerSample = 16;
		final static int framePerPackage = 2;
		final static int decodeProfile = 5;
		final static int frameBytes = 8192;
		final static int decodeInputFrameSize = 0;
		final static int jbCapacity = 24;
		final static int jbPrefetch = 12;
		final static int sampleFrequency = 44100;
	}
	
	/**
	 * Decoder input per frame depends on the mode (38, 20 or 15 bytes), with four frames read per
	 * package. Speex waits 40000 ms before timing out.
	 */
	class Speex {
		final static int fillTime = 70;
		final static int channel = AudioFormat.CHANNEL_OUT_MONO;
		final static int encoding = AudioFormat.ENCODING_PCM_16BIT;
		final static int THRESHOLD = 40000;
		final static int decodeSampleFreq = 8000;
		final static int decodeChannels = 1;
		final static int decodeBitsPerSample = 16;
		final static int framePerPackage = 4;
		final static int decodeProfileSpeexMode8 = 8;
		final static int decodeProfileSpeexMode4 = 4;
		final static int decodeProfileSpeexMode2 = 2;
		final static int decodeInputFrameSpeexMode8 = 38;
		final static int decodeInputFrameSpeexMode4 = 20;
		final static int decodeInputFrameSpeexMode2 = 15;
		final static int frameBytes = 320; //one speex frame
		final static int jbCapacityPackage = 12; 
		final static int jbPrefetchPackage = 6;
		final static int sampleFrequency = 8000;
		final static int timeInterval = 80;
	}
	/**
	 * Decoder and track both run at 16000 Hz mono; one silent write is 640 × 4 = 2560 bytes.
	 */
	class AmrWB {
		final static int fillTime = 70;
		final static int channel = AudioFormat.CHANNEL_OUT_MONO;
		final static int encoding = AudioFormat.ENCODING_PCM_16BIT;
		final static int THRESHOLD = 3000;
		final static int decodeSampleFreq = 16000;
		final static int decodeChannels = 1;
		final static int decodeBitsPerSample = 16;
		final static int framePerPackage = 4;
		final static int decodeProfile = 0;
		final static int decodeInputFrameSize = 41;
		final static int frameBytes = 640;
		final static int jbCapacity = 6;
		final static int jbPrefetch = 3;
		final static int sampleFrequency = 16000;
	}
}
