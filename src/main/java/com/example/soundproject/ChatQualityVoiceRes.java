package com.example.soundproject;

public class ChatQualityVoiceRes {

	public int sid; // session id
	/**
	 * AudioProfile.getSeq halves this to give the jitter buffer index.
	 */
	public int seq; // packet sequence number
	public int stamp; // packet stamp
	public int type; // AMR/AACplus/...
	public int fec_id;
	public int from; // 0: data from local, 1: data from network
	public byte[] payload;
}
