/*
 * Only getters; a decoder such as Gson fills the private fields by matching each key to a field
 * name.
 */
package com.game.net;

/**
 * One message of the server's answer: {"nId":…,"title":"…","text":"…"}.
 */
public class FairytailNotification {
	private long nId;
	private String title;
	private String text;

	public long getnId() {
		return nId;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

}
