/*
 * Stand-in for the iFlytek speech SDK (a speech recognition service and a microphone): the
 * recognizer. The code listens only through ui.RecognizerDialog, so this one just reports that it
 * is ready.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
	private SpeechRecognizer() {
	}

	/** Reports code 0 (ready) to the listener on the main thread. */
	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// Always 0 in this stub, whereas the SDK reports a nonzero code when initialising
				// fails.
				listener.onInit(0);
			}
		});
		return new SpeechRecognizer();
	}

	/** Nothing is being listened to. */
	public void cancel() {
	}

	public void destroy() {
	}
}
