/*
 * Wraps iFlytek speech dictation in a shared object. The constructor registers the app id from
 * resources, then creates a recognizer and a dictation dialog, and both report their start-up
 * codes to mInitListener. startSpeech stores the caller's RecognizerListener and shows the dialog.
 * Each dialog result is turned into text by JsonParser.parseIatResult, stripped of some
 * punctuation and passed on, and each error is passed on as a plain description. releaseSpeech
 * cancels and destroys the recognizer and drops the shared object.
 */
package com.gardavel.phone.tools;

import android.annotation.SuppressLint;
import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.gardavel.phone.R;

public class SpeechUtils{
	Context context;
	/**
	 * 语音识别类对象
	 */
	private SpeechRecognizer mIat;

	/**
	 * 语音识别UI
	 */
	private RecognizerDialog iatDialog;

	private static SpeechUtils instance;

	private SpeechUtils(Context context) {
		this.context = context;
		SpeechUtility.createUtility(context, "appid=" +context.getString(R.string.app_id));
		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
		iatDialog = new RecognizerDialog(context, mInitListener);
	}

	/**
	 * Keeps the context of the first caller; later calls ignore their argument until releaseSpeech
	 * clears the shared object.
	 */
	public static SpeechUtils getInstance(Context context) {
		if (instance == null) {
			instance = new SpeechUtils(context);
		}
		return instance;
	}

	public void startSpeech(RecognizerListener listenter) {
		this.listenter = listenter;
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.show();
	}

	public void releaseSpeech() {
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
		}
		if (instance != null) {
			instance = null;
		}
	}

	@SuppressLint("SdCardPath")
	public void setParam() {
	}

	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// A non-zero code reaches only standard output, through showTip.
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};

	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			// Removes every 。, /, . and , character, so "ok." becomes "ok".
			text = text.replaceAll("[。/.,]", "");
			if(listenter!=null){
				listenter.onResult(text);
			}
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			if(listenter!=null){
				listenter.onError(error.getPlainDescription(true));
			}
		}

	};

	private void showTip(String str) {
		System.out.println(str);
	}
	
	RecognizerListener listenter;
	public interface RecognizerListener{
		public void onResult(String result);
		public void onError(String msg);
	}
}
