/*
 * Stand-in for the iFlytek speech SDK (a speech recognition service): a recognition result, as
 * dictation JSON {"ws":[{"cw":[{"w":"<text>"}]}]}.
 */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String json;

	/** Made by ui.RecognizerDialog. */
	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
