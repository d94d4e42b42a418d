/*
 * Shows a bottom popup for choosing a plate prefix in two steps, using a title label and a grid.
 * The constructor loads every row from the province capital table into a fixed list, and
 * showDialog copies that list into the grid. Tapping a row swaps the grid to that row's carNo
 * characters, one per cell, and puts its name in the title. Tapping a single capital letter
 * appends it to the title, passes the result to the listener and closes the popup.
 */
package com.gardavel.phone.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gardavel.phone.R;
import com.gardavel.phone.database.PrivinceCapital;
import com.gardavel.phone.database.PrivinceCapitalDBOper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProvinceCityCodeChooiceDialog {
	private TextView title_provintial;
	private GridView contentGridView;
	private PopupWindow popOfProvincial;
	private SimpleAdapter provintialAdarpter;
	/**
	 * Fixed first-step rows, each holding content_text (the capital name) and content_carno (the
	 * string of letters for that row); built once in the constructor.
	 */
	private ArrayList<HashMap<String, String>> shortProvinList;
	/**
	 * Backing list owned by the adapter, so every refresh clears and refills this same instance
	 * before calling notifyDataSetChanged instead of replacing it.
	 */
	private ArrayList<HashMap<String, String>> gridViewData;

	public ProvinceCityCodeChooiceDialog(Activity act, final FrushProvientCitycodeListener listener) {
		int mScreenWidth = act.getWindowManager().getDefaultDisplay().getWidth();
		LayoutInflater inflater = act.getLayoutInflater();
		View provinceLayout = inflater.inflate(R.layout.privince_carno_choice_layoout, null);
		// The popup takes the full screen width and only as much height as its content needs.
		popOfProvincial = new PopupWindow(provinceLayout, mScreenWidth, LayoutParams.WRAP_CONTENT, false);
		View btnview = provinceLayout.findViewById(R.id.cancle_btn);
		btnview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popOfProvincial.dismiss();
			}
		});
		title_provintial = (TextView) provinceLayout.findViewById(R.id.title_provintial);
		contentGridView = (GridView) provinceLayout.findViewById(R.id.content_gv);

		ArrayList<PrivinceCapital> datas = PrivinceCapitalDBOper.getInstance(act.getApplicationContext()).queryAll();
		shortProvinList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < datas.size(); i++) {
			PrivinceCapital info = datas.get(i);
			HashMap<String, String> temp=new HashMap<String, String>();
			temp.put("content_text", info.capitalName);
			temp.put("content_carno", info.carNo);
			shortProvinList.add(temp);
		}
		gridViewData = new ArrayList<HashMap<String, String>>();
		// Only content_text is bound to the cell text; content_carno rides along in the map for
		// the click handler.
		provintialAdarpter = new SimpleAdapter(act, gridViewData, R.layout.privince_carno_choice_item, new String[] { "content_text" }, new int[] { R.id.content_tv });
		contentGridView.setAdapter(provintialAdarpter);
		contentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
				String text = map.get("content_text");
				// A one-letter cell ends the choice: with title "X" and a tap on "B", the listener
				// gets "XB", which also becomes the title.
				if (isABC(text)) {
					String tilte = String.valueOf(title_provintial.getText());
					tilte = tilte + text;
					listener.onFrushProvientCitycode(tilte);
					title_provintial.setText(tilte);
					popOfProvincial.dismiss();
				} else {
					// Second-step cells hold no content_carno, so a non-letter cell there yields
					// null, and getCarNos returns an empty list that clears the grid.
					String carno = map.get("content_carno");
					ArrayList<HashMap<String, String>> strArray = getCarNos(carno);
					gridViewData.clear();
					gridViewData.addAll(strArray);
					provintialAdarpter.notifyDataSetChanged();
					title_provintial.setText(text);
				}
			}
		});
		popOfProvincial.setOutsideTouchable(true);
		popOfProvincial.setFocusable(true);
		popOfProvincial.setAnimationStyle(R.style.AnimationProvincialPopupWindow);
	}

	public void showDialog(View parent, String text) {
		// Each show restarts at the first step, whatever was chosen last time.
		gridViewData.clear();
		gridViewData.addAll(shortProvinList);
		provintialAdarpter.notifyDataSetChanged();
		if (title_provintial != null) {
			title_provintial.setText(text);
		}
		popOfProvincial.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * True only for exactly one character from A to Z; lowercase letters, digits and longer
	 * strings fail.
	 */
	public boolean isABC(String abc) {
		Pattern p = Pattern.compile("^[A-Z]{1}$");
		Matcher m = p.matcher(abc);
		return m.matches();
	}

	/**
	 * Splits the string into one-character rows keyed by content_text, so "ABC" gives three cells:
	 * A, B and C. Null or empty input gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> getCarNos(String carno) {
		ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
		if (!TextUtils.isEmpty(carno)) {
			int len = carno.length();
			for (int i = 0; i < len; i++) {
				String text = String.valueOf(carno.charAt(i));
				HashMap<String, String> temp=new HashMap<String, String>();
				temp.put("content_text", text);
				arr.add(temp);
			}
			return arr;
		}

		return arr;
	}

	public interface FrushProvientCitycodeListener {
		public void onFrushProvientCitycode(String citycode);
	}
}
