/*
 * Stand-in for the iFlytek speech SDK (a speech recognition service and a microphone): the
 * dictation dialog. The user types what they would say; "确定" hands it to the listener as the
 * recognizer's dictation JSON, in one last result.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Empty input is reported through onError; "取消" closes the dialog without a result. */
public class RecognizerDialog extends Dialog {
	/** Error code of empty input. */
	private static final int NO_INPUT = 1;

	private RecognizerDialogListener listener;
	private EditText input;

	public RecognizerDialog(Context context, InitListener initListener) {
		// The init listener is ignored and never called in this stub, whereas the SDK's dialog
		// reports through it whether its recognizer initialised.
		super(context);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView prompt = new TextView(getContext());
		prompt.setText("请输入您要说的话");
		input = new EditText(getContext());
		input.setSingleLine(true);
		Button cancel = new Button(getContext());
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button ok = new Button(getContext());
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				input.setText("");
				dismiss();
				if (listener == null) {
					return;
				}
				if (text.length() == 0) {
					listener.onError(new SpeechError(NO_INPUT, "没有输入内容"));
				} else {
					// This stub always passes one result with isLast true, whereas the SDK's
					// dialog may first pass partial results with isLast false.
					listener.onResult(new RecognizerResult(dictation(text)), true);
				}
			}
		});
		LinearLayout buttons = new LinearLayout(getContext());
		buttons.addView(cancel);
		buttons.addView(ok);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(prompt);
		layout.addView(input);
		layout.addView(buttons);
		setContentView(layout);
	}

	/** {"ws":[{"cw":[{"w":text}]}]} */
	private static String dictation(String text) {
		try {
			JSONObject word = new JSONObject().put("w", text);
			JSONObject segment = new JSONObject().put("cw", new JSONArray().put(word));
			return new JSONObject().put("ws", new JSONArray().put(segment)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
