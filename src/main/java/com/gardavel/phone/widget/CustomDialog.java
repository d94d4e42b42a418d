/*
 * Gives a themed dialog whose title, message or body, item list and two buttons are gathered by a
 * chained Builder and put together in create(). Each setter stores a value and returns the
 * Builder. create() inflates one layout, hides the title bar when no title was given, and hides a
 * button and the divider when that button has no text, giving the remaining button the
 * single-button background. For the body, a message wins over a custom view, which wins over a
 * text item list, which wins over an adapter. Button and row clicks are forwarded to the stored
 * listeners along with the new dialog.
 */
package com.gardavel.phone.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavel.phone.R;

/**
 * 自定义的dialog Builder
 * 
 */
public class CustomDialog extends Dialog {

	/**
	 * Both constructors let a touch outside the dialog cancel it.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.setCanceledOnTouchOutside(true);
	}

	public CustomDialog(Context context) {
		super(context);
		this.setCanceledOnTouchOutside(true);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private DialogInterface.OnClickListener itemClickListener;
		private AdapterView.OnItemClickListener itemClickListen;
		private CharSequence[] items;
		private BaseAdapter adapter;

		private ListView mListview;
		/**
		 * Each create() overwrites it with the newest dialog's positive button.
		 */
		Button positiveBtn;

		/**
		 * Public setter for the field that create() fills; nothing in this class reads the field.
		 */
		public void setPositiveButtonBtn(Button btn) {
			positiveBtn = btn;
		}

		/**
		 * Null until create() has run at least once.
		 */
		public Button getPositiveButtonBtn(){
			return positiveBtn;
		}
		
		/**
		 * Called with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE when the matching button
		 * is clicked.
		 */
		DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// Resolves the resource id through the context's text lookup; the other int overloads
			// do the same.
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * The items array is shared by every setItems overload, so the last call decides the rows.
		 * The two listener types are kept in separate fields, and create() prefers the AdapterView
		 * one.
		 */
		public Builder setItems(CharSequence[] items,
				DialogInterface.OnClickListener listener) {
			this.items = items;
			this.itemClickListener = listener;
			return this;
		}

		public Builder setItems(int itemsId,
				DialogInterface.OnClickListener listener) {
			this.items = context.getResources().getTextArray(itemsId);
			this.itemClickListener = listener;
			return this;
		}

		public Builder setItems(CharSequence[] items,
				AdapterView.OnItemClickListener listener) {
			this.items = items;
			this.itemClickListen = listener;
			return this;
		}

		public Builder setItems(int itemsId,
				AdapterView.OnItemClickListener listener) {
			this.items = context.getResources().getTextArray(itemsId);
			this.itemClickListen = listener;
			return this;
		}

		/**
		 * The adapter is used only when no message, content view or items array has been set.
		 */
		public Builder setItems(BaseAdapter adapter,
				AdapterView.OnItemClickListener listener) {
			this.adapter = adapter;
			this.itemClickListen = listener;
			return this;
		}

		/**
		 * Each call builds a new dialog from the Builder's current state, so one Builder can
		 * create several dialogs.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 得到LayoutInflater用于把xml写的view实例化
			final CustomDialog dialog = new CustomDialog(context,R.style.Dialog_Style);// 创建自定义样式dialog

			View layout = inflater.inflate(R.layout.dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// 消息标题文本
			if (TextUtils.isEmpty(title)) {
				((View) layout.findViewById(R.id.title).getParent())
						.setVisibility(View.GONE);
			} else {
				((TextView) layout.findViewById(R.id.title)).setText(title);
			}
			// Recorded before any visibility change, so the stored button may be one that ends up
			// hidden.
			setPositiveButtonBtn((Button) layout.findViewById(R.id.positiveButton));
			// 确定按钮
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(positiveButtonText);
				// With text but no listener, no click handler is attached to the button here.
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The listener receives this dialog, so it can dismiss it; the
									// click itself does not close the dialog.
									positiveButtonClickListener.onClick(dialog,
											Dialog.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// 隐藏按钮 只保留取消按钮
				layout.findViewById(R.id.positiveButton)
						.setVisibility(View.GONE);
				// The divider is hidden and the negative button is restyled so that it stands
				// alone. If the negative text is also null, the next block hides that button too.
				layout.findViewById(R.id.dialog_btn_divider).setVisibility(
						View.GONE);
				layout.findViewById(R.id.negativeButton).setBackgroundResource(
						R.drawable.custom_dialog_btn_cancel_s);
			}
			// Mirrors the positive-button rules for the negative button.
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(
											dialog, Dialog.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// No negative text: hide it and the divider, and give the positive button the
				// single-button background.
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
				layout.findViewById(R.id.dialog_btn_divider).setVisibility(
						View.GONE);
				layout.findViewById(R.id.positiveButton).setBackgroundResource(
						R.drawable.custom_dialog_btn_cancel_s);
			}

			// 设置提示消息
			if(message!=null){
				((TextView) layout.findViewById(R.id.message)).setText(message);
				// A message takes priority: the list is hidden even if items or an adapter were
				// also set, and a set content view is ignored.
				mListview = ((ListView) layout.findViewById(R.id.content_listview));
				mListview.setVisibility(View.GONE);
				layout.findViewById(R.id.message).setVisibility(View.VISIBLE);
			}			
			else if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(
						contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			} else if (items != null) {
				mListview = ((ListView) layout
						.findViewById(R.id.content_listview));
				mListview
						.setAdapter(new ArrayAdapter<CharSequence>(context,
								R.layout.dialog_menu_single_item, items));
				// itemClickListen is set only by the AdapterView overloads; without it a tap on a
				// row goes to the dialog-style listener, if any.
				mListview.setOnItemClickListener(itemClickListen);
				// Wraps the dialog-style listener, passing the row position as its which argument.
				if (itemClickListen == null && itemClickListener != null) {
					mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							itemClickListener.onClick(dialog, position);
						}
					});
				}
				// Shows the list in place of the message view.
				mListview.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.message).setVisibility(View.GONE);
			} else if (adapter != null) {
				// Last fallback for the body; if nothing matched, the layout's default body views
				// are left as inflated.
				mListview = ((ListView) layout
						.findViewById(R.id.content_listview));
				mListview.setAdapter(adapter);
				// Only the AdapterView listener is applied here; a listener given through the
				// DialogInterface overloads is ignored in this branch.
				mListview.setOnItemClickListener(itemClickListen);
				mListview.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.message).setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
