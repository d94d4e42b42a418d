/*
 * Shows a dropdown under an anchor view as a vertical column of buttons, one per string, all of
 * the same width. Call setData before showDialog; the popup and its buttons are built on the first
 * show and reused after that. A tap closes the popup and reports the button's text and index to
 * the listener.
 */
package com.gardavel.phone.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gardavel.phone.R;

public class SelectListDialog implements OnClickListener {
	private PopupWindow pw;
	Context context;
	String[] stringArray;
	int widthDP;
	OnSelectItemClickListener listener;
	View parent;

	public SelectListDialog(Context context, int widthDP) {
		this.context = context;
		this.widthDP = widthDP;
	}

	public void setOnSelectItemClickListener(OnSelectItemClickListener listener) {
		this.listener = listener;
	}

	public void setData(View parent, String[] stringArray) {
		this.stringArray = stringArray;
		this.parent = parent;
	}

	public void showDialog() {
		// Nothing is shown for a null array or one with fewer than two items.
		if (stringArray != null && stringArray.length > 1) {
			// Buttons take the array present at the first show; later shows reuse them and change
			// only the anchor.
			if (pw == null) {
				LinearLayout listLayout = new LinearLayout(context);
				listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				listLayout.setOrientation(LinearLayout.VERTICAL);
				// Converts the dp width to pixels, so 100 dp at density 2 gives 200 px.
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDP, context.getResources().getDisplayMetrics());
				addButton(listLayout, width, 0, R.drawable.btn_list_top_s);
				// The first button gets the top background and the last gets the bottom one, with
				// mid backgrounds between. With 2 items there are no mid buttons; with 4, indexes
				// 1 and 2 are mid.
				int lastPosition = stringArray.length - 1;
				if (stringArray.length > 2) {
					for (int i = 1; i < lastPosition; i++) {
						addButton(listLayout, width, i, R.drawable.btn_list_mid_s);
					}
				}
				addButton(listLayout, width, lastPosition, R.drawable.btn_list_bottom_s);
				pw = new PopupWindow(listLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
				// A background drawable is set so that touches outside the popup can dismiss it.
				pw.setBackgroundDrawable(new BitmapDrawable());
				pw.setOutsideTouchable(true);
				pw.setFocusable(true);
			}
			pw.showAsDropDown(parent);
		}
	}

	private Button addButton(LinearLayout listLayout, int width, int position, int selectID) {
		Button listItem = new Button(context);
		listItem.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		listItem.setTextColor(Color.argb(0x7f, 0, 0, 0));
		// The tag stores the array index, which onClick reads back as the reported position.
		listItem.setTag(Integer.valueOf(position));
		listItem.setBackgroundResource(selectID);
		listItem.setText(stringArray[position]);
		listItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		listItem.setOnClickListener(this);
		listLayout.addView(listItem);
		return listItem;
	}

	public void dismissDialog() {
		if (pw != null) {
			pw.dismiss();
		}
	}

	public void onClick(View v) {
		dismissDialog();
		int position = (Integer) v.getTag();
		Button list = (Button) v;
		if (listener != null) {
			listener.onSelectItem(list.getText(), position);
		}
	}

	public interface OnSelectItemClickListener {
		public void onSelectItem(CharSequence title, int position);
	}
}
