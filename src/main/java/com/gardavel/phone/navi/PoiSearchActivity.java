/*
 * Lets the user pick a place. Typed text asks AMap Inputtips for suggestions. Pressing search,
 * tapping a suggestion or history row, or tapping a category label runs a PoiSearch in a city.
 * When flag is FLAG_REQUEST_POINT or FLAG_VOICESEARCH, a found result is handed to
 * App.setPoiResult and the activity finishes. When flag is FLAG_REQUEST_GETPOINT, the results are
 * listed instead, and a tapped result returns lat, lon, name and address extras. isChoice and
 * isPoiResult coordinate the text watcher, the async tip callback and item taps. Saved home and
 * company addresses come from a server call and can be returned directly.
 */
package com.gardavel.phone.navi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.gardavel.phone.R;
import com.gardavel.phone.adapter.PoiListAdapter;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.database.PrivinceCapitalDBOper;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.PoiInfo;
import com.gardavel.phone.netcenter.entry.UsedAddressACK;
import com.gardavel.phone.netcenter.entry.UsedAddressACK.UsedAddressInfo;
import com.gardavel.phone.tools.SpeechUtils;
import com.gardavel.phone.tools.SpeechUtils.RecognizerListener;
import com.gardavel.phone.tools.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页
 * 
 */
public class PoiSearchActivity extends BaseActivity implements OnClickListener {

	/**
	 * The history and suggestion lists share one area; the text watcher, suggestion() and
	 * forwardToResultActivity switch which one is visible.
	 */
	private ListView history_list;
	private ListView suggestion_list;

	private EditText search_et;
	private Button voice_btn;
	Button search_btn;

	/**
	 * Holds either input tips (no coordinates) or POI search results (with coordinates);
	 * isPoiResult records which.
	 */
	private PoiListAdapter suggestionAdapter;
	private PoiListAdapter historyAdapter;
	/**
	 * Comes from the "flag" intent extra and defaults to FLAG_REQUEST_POINT; decides how a found
	 * place leaves this activity.
	 */
	private int flag;
	private SpeechUtils speech;

	/**
	 * May be null or empty; suggestion() and searchPoi() then fall back to the city from
	 * App.mApplication.locResult.
	 */
	private String city;
	App app;
	// 语音搜索标志
	public static final int FLAG_VOICESEARCH = 1001;
	// 标志跳转到目的地搜索页面
	public static final int FLAG_REQUEST_POINT = 3001;
	// 标志到查询页面
	public static final int FLAG_REQUEST_GETPOINT = 4001;

	/**
	 * Set to true before a chosen item's title is written into search_et, so the text watcher does
	 * not request tips for it and late tip callbacks cannot replace the list. Cleared when a
	 * search fails or results are shown.
	 */
	boolean isChoice = false;
	/**
	 * True only after forwardToResultActivity fills the suggestion list with items that carry ll;
	 * suggestion() sets it back to false.
	 */
	boolean isPoiResult = false;
	// 分类容器
	View layout_poi_category, layout_poi_search;
	View headerView;
	View footerView;
	TextView home;
	TextView company;
	/**
	 * Stays null until requestQueryUserAllAddress finds a matching entry; tapping home or company
	 * before that only shows a toast.
	 */
	UsedAddressInfo homeAddress, companyAddrress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poisearch);

		app = (App) getApplication();
		Intent intent = getIntent();
		city = intent.getStringExtra("city");
		flag = intent.getIntExtra("flag", FLAG_REQUEST_POINT);

		history_list = (ListView) findViewById(R.id.history_list);
		suggestion_list = (ListView) findViewById(R.id.suggestion_list);

		search_et = (EditText) findViewById(R.id.search_ev);
		voice_btn = (Button) findViewById(R.id.voice_btn);
		search_btn = (Button) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);
		voice_btn.setOnClickListener(this);

		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.search_hint);
		layout_poi_search = findViewById(R.id.poi_search);
		layout_poi_category = findViewById(R.id.poi_category);
		// Starts on the search layout; the category grid is shown only through the "more" tile.
		layout_poi_search.setVisibility(View.VISIBLE);
		layout_poi_category.setVisibility(View.GONE);

		// initSuggestionSearch creates suggestionAdapter, which onDestroy clears.
		// initHistoryListView must run before requestQueryUserAllAddress, because its callback
		// writes into the home and company views taken from the header.
		initSuggestionSearch();
		initHistoryListView();
		initPoiCategoryListener();

		// The recognized text is only written into search_et; the text watcher then requests tips
		// for it rather than running a search.
		if (flag == FLAG_VOICESEARCH) {
			// 语音搜索模式下直接启动语音识别
			voiceSearch();
		}

		// 请求常用地址列表
		requestQueryUserAllAddress();
	}

	/** 初始化按类查询的监听事件 */
	private void initPoiCategoryListener() {
		// Every category tile uses headerViewLickListener, whose default branch searches by the
		// tapped view's text; only views that are TextView instances start a search.
		findViewById(R.id.category_food).setOnClickListener(headerViewLickListener);
		findViewById(R.id.category_food_china).setOnClickListener(headerViewLickListener);
		findViewById(R.id.category_food_fast).setOnClickListener(headerViewLickListener);
		findViewById(R.id.category_food_chuan).setOnClickListener(headerViewLickListener);
		findViewById(R.id.category_food_west).setOnClickListener(headerViewLickListener);
		findViewById(R.id.category_food_huoguo).setOnClickListener(headerViewLickListener);
		findViewById(R.id.category_food_kfc).setOnClickListener(headerViewLickListener);
		findViewById(R.id.category_food_changuan).setOnClickListener(headerViewLickListener);

		findViewById(R.id.category_hotel).setOnClickListener(headerViewLickListener);
		findViewById(R.id.category_hotel_fast).setOnClickListener(headerViewLickListener);
		findViewById(R.id.category_hotel_star).setOnClickListener(headerViewLickListener);
		findViewById(R.id.category_hotel_yong).setOnClickListener(headerViewLickListener);
		findViewById(R.id.category_hotel_visit).setOnClickListener(headerViewLickListener);
		findViewById(R.id.category_hotel_help).setOnClickListener(headerViewLickListener);
		findViewById(R.id.category_hotel_mintoll).setOnClickListener(headerViewLickListener);
		findViewById(R.id.category_hotel_djc).setOnClickListener(headerViewLickListener);

	}

	/**
	 * 初始化历史记录列表
	 */
	private void initHistoryListView() {
		headerView = getLayoutInflater().inflate(R.layout.layout_poihistory_header, null);
		footerView = getLayoutInflater().inflate(R.layout.layout_poihistory_footer, null);

		headerView.findViewById(R.id.food).setOnClickListener(headerViewLickListener);
		headerView.findViewById(R.id.oilstation).setOnClickListener(headerViewLickListener);
		headerView.findViewById(R.id.parking).setOnClickListener(headerViewLickListener);
		headerView.findViewById(R.id.hotel).setOnClickListener(headerViewLickListener);
		headerView.findViewById(R.id.more).setOnClickListener(headerViewLickListener);

		home = (TextView) headerView.findViewById(R.id.home);
		home.setOnClickListener(headerViewLickListener);
		company = (TextView) headerView.findViewById(R.id.company);
		company.setOnClickListener(headerViewLickListener);

		// The header is added before setAdapter; older platform versions reject addHeaderView once
		// an adapter is set.
		history_list.addHeaderView(headerView);
		historyAdapter = new PoiListAdapter(getLayoutInflater(), 2);
		history_list.setAdapter(historyAdapter);
		ArrayList<PoiInfo> datas = PrivinceCapitalDBOper.getInstance(getApplicationContext())
				.queryAllPoiHistory();
		history_list.setVisibility(View.VISIBLE);
		// The clear-history footer is added only when stored rows exist. Its click removes the
		// footer and empties the adapter only if deleteAllPoiHistory does not return -1, so on a
		// database failure the list stays as it was.
		if (datas.size() > 0) {
			historyAdapter.addAll(datas);
			history_list.addFooterView(footerView);
		}
		// Header and footer rows were added without data, so getItemAtPosition returns null for
		// them and the item listener ignores them.
		history_list.setOnItemClickListener(sugAndHisItemClickListener);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PrivinceCapitalDBOper.getInstance(getApplicationContext())
						.deleteAllPoiHistory() != -1) {
					history_list.removeFooterView(v);
					historyAdapter.clear();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		suggestionAdapter.clear();
		// speech is set only once voiceSearch has run.
		if (speech != null) {
			speech.releaseSpeech();
		}
	}

	/**
	 * 关键字提示搜索
	 * 
	 */
	private void initSuggestionSearch() {
		suggestionAdapter = new PoiListAdapter(getLayoutInflater(), 1);
		suggestion_list.setAdapter(suggestionAdapter);
		suggestion_list.setOnItemClickListener(sugAndHisItemClickListener);
		search_et.addTextChangedListener(new TextWatcher() {

			// Empty text shows the voice button; any text shows the search button. For example,
			// typing "a" shows search and, if isChoice is false, requests tips for "a" in city.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					voice_btn.setVisibility(View.GONE);
					search_btn.setVisibility(View.VISIBLE);
				} else {
					search_btn.setVisibility(View.GONE);
					voice_btn.setVisibility(View.VISIBLE);
				}
				// While isChoice is true, no tip request is made. Clearing the text in that state
				// also leaves the history list hidden.
				if (!isChoice) {
					if (s.length() <= 0) {
						// 没关键字的时候，才显示历史记录列表
						suggestion_list.setVisibility(View.GONE);
						history_list.setVisibility(View.VISIBLE);
						return;
					}
					String newText = s.toString();
					suggestion(newText, city);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * poi查询完成后,在列表中显示查询出来的商家信息
	 * 
	 * @param result
	 */
	public void forwardToResultActivity(PoiResult result) {
		ArrayList<PoiItem> infos = result.getPois();
		int size = infos.size();
		PoiItem data;
		PoiInfo item;
		// Switches back from the category grid, so a tile search also shows its results here.
		layout_poi_search.setVisibility(View.VISIBLE);
		layout_poi_category.setVisibility(View.GONE);
		history_list.setVisibility(View.GONE);
		suggestion_list.setVisibility(View.VISIBLE);
		suggestionAdapter.clear();
		for (int i = 0; i < size; i++) {
			data = infos.get(i);
			item = new PoiInfo();
			item.title = data.getTitle();
			item.address = data.getSnippet();
			// Keeping the coordinates lets a later tap on this row return them directly instead of
			// searching again.
			item.ll = new LatLng(data.getLatLonPoint().getLatitude(), data.getLatLonPoint().getLongitude());
			item.city = data.getCityName();
			suggestionAdapter.add(item);
		}
		suggestionAdapter.notifyDataSetChanged();

		// Enables direct return on tap and clears isChoice so further typing asks for tips again.
		isPoiResult = true;
		isChoice = false;
	}

	/** poi推荐和历史记录 点击事件监听 */
	AdapterView.OnItemClickListener sugAndHisItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Must be set before setText below, or the watcher would fire a tip request for the
			// selected title.
			isChoice = true;
			PoiInfo item = (PoiInfo) (parent.getItemAtPosition(position));
			if (item != null) {
				// 如果有选值就插入数据库
				PrivinceCapitalDBOper.getInstance(getApplicationContext()).insertPoiHistoryInfo(item);
				// When the history list is hidden, the tap came from the suggestion list, so the
				// item is also appended in memory and appears when history is shown again.
				if (!history_list.isShown()) {
					historyAdapter.add(item);
				}
				search_et.setText(item.title);
				// A tap returns coordinates only when the item has them (a POI search result). Tip
				// items built in suggestion() and history rows leave ll unset, so they go through
				// searchPoi first.
				if (flag == FLAG_REQUEST_GETPOINT && isPoiResult && item.ll != null) {
					// 直接返回选中的位置
					Intent data = new Intent();
					data.putExtra("lat", item.ll.latitude);
					data.putExtra("lon", item.ll.longitude);
					data.putExtra("name", item.title);
					data.putExtra("address", item.address);
					setResult(RESULT_OK, data);
					finish();
				} else {
					// For tip items, city holds the tip's adcode; searchPoi uses the located city
					// if it is empty.
					searchPoi(item.title, item.city);
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			onBack();
			break;

		case R.id.voice_btn:
			voiceSearch();
			break;

		case R.id.search_btn:
			// Trimmed text that is empty does nothing. Otherwise isChoice blocks tip callbacks
			// that arrive while the search runs.
			String rawName = search_et.getText().toString().trim();
			if (!TextUtils.isEmpty(rawName)) {
				isChoice = true;
				searchPoi(rawName, city);
			}
			break;
		default:
			// Any other TextView routed here searches for its trimmed text in the current city.
			if (view instanceof TextView) {
				String name = ((TextView) view).getText().toString().trim();
				if (!TextUtils.isEmpty(name)) {
					searchPoi(name, city);
				}
			}
			break;
		}

	}

	// 点击后退
	private void onBack() {
		// Back first closes the category grid; only from the search layout does it finish the
		// activity.
		if (layout_poi_category.isShown()) {
			layout_poi_search.setVisibility(View.VISIBLE);
			layout_poi_category.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/**
	 * 语音搜索
	 * 
	 */
	private void voiceSearch() {
		// Kept in a field so onDestroy can release the recognizer.
		speech = SpeechUtils.getInstance(this);
		speech.startSpeech(new RecognizerListener() {

			@Override
			public void onResult(final String result) {
				// The result is posted to the UI thread before touching search_et. The resulting
				// text change goes through the watcher like typing.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!TextUtils.isEmpty(result)) {
							search_et.setText(result);
						}
					}
				});
			}

			@Override
			public void onError(String error) {
			}
		});
	}

	/**
	 * 根据keyWord输入提示
	 * 
	 * @param keyWord
	 */
	private void suggestion(final String keyWord, String city) {
		if (!TextUtils.isEmpty(keyWord)) {
			String searchCity = city;
			// searchCity falls back to the located city only when city is empty and a location
			// exists; otherwise the query uses city as given.
			if (TextUtils.isEmpty(city) & App.mApplication.locResult != null) {
				// 如果城市为空,获取App定位的城市
				searchCity = App.mApplication.locResult.getCity();
			}
			InputtipsQuery inputquery = new InputtipsQuery(keyWord, searchCity);
			Inputtips inputTips = new Inputtips(this, inputquery);
			inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
				@Override
				public void onGetInputtips(List<Tip> tipList, int rCode) {
					// Callbacks arriving after isChoice was set are dropped. A failed or empty
					// reply hides the suggestion list without showing history again.
					if (rCode == 1000 && tipList != null && tipList.size() != 0 && !isChoice) {
						if (rCode == 1000) {
							List<String> listString = new ArrayList<String>();
							for (int i = 0; i < tipList.size(); i++) {
								listString.add(tipList.get(i).getName());
							}
							history_list.setVisibility(View.GONE);
							suggestion_list.setVisibility(View.VISIBLE);
							suggestionAdapter.clear();
							PoiInfo item;
							for (Tip tip : tipList) {
								item = new PoiInfo();
								item.title = tip.getName();
								item.address = tip.getDistrict();
								// The adcode is stored in the city field and later passed to
								// searchPoi as its city argument.
								item.city = tip.getAdcode();
								suggestionAdapter.add(item);
							}
							suggestionAdapter.notifyDataSetChanged();
							// Tip items have no ll, so a tap on them must search before anything
							// can be returned.
							isPoiResult = false;
						}
					} else {
						suggestion_list.setVisibility(View.GONE);
					}
				}
			});
			inputTips.requestInputtipsAsyn();
		}
	}

	/**
	 * 搜索名称中包含keyName的POI结果
	 * 
	 * @param keyName
	 */
	private void searchPoi(String keyName, String city) {
		// The parameter is reassigned, so the fallback city applies only to this call.
		if (TextUtils.isEmpty(city) && App.mApplication.locResult != null) {
			city = App.mApplication.locResult.getCity();
		}
		if (!TextUtils.isEmpty(keyName)) {
			// With no city from the caller or from location, the search is dropped and no progress
			// dialog is shown. isChoice is cleared so typing asks for tips again.
			if (city == null || city.length() == 0) {
				App.showToast("正在定位");
				isChoice = false;
				return;
			}
			// The dialog is closed at the start of onPoiSearched, whatever the rCode.
			ToolUtils.showProgress(this, "正在搜索");
			PoiSearch.Query mySearchQuery = new PoiSearch.Query(keyName, "", city); // 第一个参数表示搜索字符串，第二个参数表示搜索类型，第三个参数表示城市区号或者城市名
			// Only the first page of at most 10 POIs is requested; no further pages are fetched.
			mySearchQuery.setPageSize(10);// 设置每页最多返回多少条poi
			mySearchQuery.setPageNum(0);// 设置查询页码
			PoiSearch poiSearch = new PoiSearch(App.mApplication, mySearchQuery);
			poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
				@Override
				public void onPoiSearched(PoiResult result, int rCode) {
					ToolUtils.closeProgress();
					// 1000 is the same success code suggestion() checks; a null result or zero
					// POIs counts as not found.
					if (rCode == 1000 && result != null && result.getPois().size() != 0) {
						// These modes hand the whole PoiResult to App and return an empty intent;
						// the caller must read the result from App.
						if (flag == FLAG_REQUEST_POINT || flag == FLAG_VOICESEARCH) {
							// 结束当前页面并返回结果
							Intent data = new Intent();
							app.setPoiResult(result);
							setResult(RESULT_OK, data);
							finish();
						} else if (flag == FLAG_REQUEST_GETPOINT) {
							forwardToResultActivity(result);
						} else {
							// Reached only for a flag value other than the three constants; the
							// results are discarded and typing asks for tips again.
							isChoice = false;
						}
					} else {
						Toast.makeText(getApplicationContext(), "未找到结果", Toast.LENGTH_SHORT).show();
						isChoice = false;
					}
				}

				@Override
				public void onPoiItemSearched(PoiItem poiItem, int rCode) {

				}
			});
			poiSearch.searchPOIAsyn();
		}
	}

	/**
	 * 查询用户常用地址
	 */
	private void requestQueryUserAllAddress() {
		// Without user info no request is sent, and homeAddress and companyAddrress stay null.
		if (getUserIfo() == null) {
			return;
		}
		HttpNetWorkCenter.getInstance()
				.queryUserAllAddress(String.valueOf(getUserIfo().userInfo.userid), new HttpNetResult() {
					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						ToolUtils.closeProgress();
						if (data == null) {
							return;
						}
						UsedAddressACK ack = HttpResultParser.paserUserAddress(new String(data));
						// Only entries with source 1 are used: type 1 fills the home field and
						// label, type 2 the company ones. If two entries share a type, the later
						// one overwrites the earlier.
						if (ack.retCode == 0) {
							// 显示家和公司的地址
							int size = ack.datas.size();
							UsedAddressInfo temp;
							for (int i = 0; i < size; i++) {
								temp = ack.datas.get(i);
								if (temp.type == 1 && temp.source == 1) {
									homeAddress = temp;
									home.setText(getResources().getString(R.string.home) + "\n"
											+ temp.name);
								} else if (temp.type == 2 && temp.source == 1) {
									companyAddrress = temp;
									company.setText(getResources().getString(R.string.company) + "\n"
											+ temp.name);
								}
							}
						}
					}
				});
	}

	/** 头部按类查询的监听事件 */
	private android.view.View.OnClickListener headerViewLickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Swaps to the category grid; onBack swaps back.
			case R.id.more:
				layout_poi_category.setVisibility(View.VISIBLE);
				layout_poi_search.setVisibility(View.GONE);
				break;
			case R.id.home: // 家
				if (homeAddress == null) {
					Toast.makeText(getApplicationContext(), "你还没有设置家的地址哦", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The saved lat and lng are strings, parsed to doubles here for the result
					// extras. In other modes the UsedAddressInfo itself goes to App.
					if (flag == FLAG_REQUEST_GETPOINT) {
						// 结束当前页面并返回结果
						Intent data = new Intent();
						data.putExtra("lat", Double.parseDouble(homeAddress.lat));
						data.putExtra("lon", Double.parseDouble(homeAddress.lng));
						data.putExtra("name", homeAddress.name);
						data.putExtra("address", homeAddress.addr);
						setResult(RESULT_OK, data);
						finish();
					} else {

						// 结束当前页面并返回结果
						Intent data = new Intent();
						app.setPoiResult(homeAddress);
						setResult(RESULT_OK, data);
						finish();
					}
				}
				break;
			case R.id.company:
				// 公司
				if (companyAddrress == null) {
					Toast.makeText(getApplicationContext(), "你还没有设置公司的地址哦", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (flag == FLAG_REQUEST_GETPOINT) {
						// 结束当前页面并返回结果
						Intent data = new Intent();
						data.putExtra("lat", Double.parseDouble(companyAddrress.lat));
						data.putExtra("lon", Double.parseDouble(companyAddrress.lng));
						data.putExtra("name", companyAddrress.name);
						data.putExtra("address", companyAddrress.addr);
						setResult(RESULT_OK, data);
						finish();
					} else {

						// 结束当前页面并返回结果
						Intent data = new Intent();
						app.setPoiResult(companyAddrress);
						setResult(RESULT_OK, data);
						finish();
					}
				}
				break;
			default:
				// Covers the food, oil station, parking and hotel header tiles and the category
				// tiles. The text is used untrimmed, and searchPoi ignores empty text.
				if (v instanceof TextView) {
					String name = ((TextView) v).getText().toString();
					searchPoi(name, city);
				}
				break;
			}
		}
	};

	/**
	 * 按下手机的物理键码
	 * 
	 * @param keyCode
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// Routed through onBack so the category grid closes before the activity finishes;
		// returning true consumes the key.
		case KeyEvent.KEYCODE_BACK:
			onBack();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
