/*
 * Stand-in for the iFlytek speech SDK (a speech recognition service and a microphone): told when
 * the recognizer is ready; code 0 is success.
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
