/*
 * Lets the user look up an address and hand the chosen place back to the screen that opened this
 * one as an activity result. Each edit to the text field sends a Baidu suggestion request for
 * Beijing, and onGetSuggestionResult refills the shared suggestList shown by the list. Tapping a
 * suggestion or the find button starts a POI city search. onGetPoiResult opens an
 * AddressSelectDialog with the handler, and a message with what 10 carrying a PoiInfo sets
 * RESULT_OK and closes the screen. The two search objects are created in initView and destroyed in
 * onDestroy.
 */
package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.CarTeamCreateAddreAdapter;
import cn.obritra.carbaby.dialog.AddressSelectDialog;
import cn.obritra.carbaby.model.PoiInfoEntity;
import cn.obritra.carbaby.model.Ser;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.MyListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

public class CarTeamCreateAddreActivity extends BaseActivity implements
		View.OnClickListener, OnGetPoiSearchResultListener,
		OnGetSuggestionResultListener {
	private MyListView listView;
	private List<Ser> suggestList;
	private CarTeamCreateAddreAdapter adapter;
	private ImageView back, find;
	private EditText sertext;
	private double latitude, longitude;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carteamaddre_filter);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.teamaddre_filter_back);
		sertext = (EditText) findViewById(R.id.teamaddre_filter_text);
		find = (ImageView) findViewById(R.id.teamaddre_filter_find);
		listView = (MyListView) findViewById(R.id.teamaddre_filter_list);
		suggestList = new ArrayList<>();
		adapter = new CarTeamCreateAddreAdapter(this, suggestList);
		listView.setAdapter(adapter);
		
		// These fields are declared further down and are null until this point, so onDestroy
		// depends on initView having run.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mSuggestionSearch=SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		
		back.setOnClickListener(this);
		find.setOnClickListener(this);

		sertext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field clears the list instead of sending a suggestion request with an
				// empty keyword.
				if (s.length()<=0) {
					suggestList.clear();
					adapter.notifyDataSetChanged();
				}else {
					// Every change sends a new request. The reply arrives later in
					// onGetSuggestionResult, which replaces the list rather than adding to it.
					mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(s.toString()).city("北京市"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the suggestion's name is sent as the keyword, and only the first page of
				// results is requested.
				mPoiSearch.searchInCity(new PoiCitySearchOption().city("北京").keyword(suggestList.get(position).name).pageNum(0));
				// The list stays disabled until onGetPoiResult re-enables it, so further taps
				// cannot start overlapping searches.
				listView.setEnabled(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回关闭本页，搜索按输入的地址查找
		case R.id.teamaddre_filter_back:
			finish();
			break;
		case R.id.teamaddre_filter_find:
			// The find button searches with the raw field text and, unlike a list tap, does not
			// disable the list.
			mPoiSearch.searchInCity(new PoiCitySearchOption().city("北京").keyword(ToosUtils.getTextContent(sertext)).pageNum(0));
			break;
		default:
			break;
		}

	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// The old suggestions are cleared before the null check, so a failed or empty reply still
		// leaves an empty list.
		suggestList.clear();
		adapter.notifyDataSetChanged();
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
			if (info.key != null) {
				Ser se = new Ser();
				se.name = info.key;
				// City and district are joined with no separator, so "A" and "B" become "AB".
				se.address=info.city+info.district;
				suggestList.add(se);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch=null;
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// This runs first so the list can be tapped again whatever the outcome.
		listView.setEnabled(true);
		// A missing error code is treated the same as "not found". Codes other than the ones
		// checked here end without any message.
		if (result.error == null || result.error == (SearchResult.ERRORNO.RESULT_NOT_FOUND)) {
			ToastUtils.displayShortToast(this, "抱歉，未找到结果");
			return;
		}
		if (result.error == (SearchResult.ERRORNO.NO_ERROR)
				|| result.error == (SearchResult.ERRORNO.AMBIGUOUS_KEYWORD)) {

			if (result.getAllPoi() == null) {
				ToastUtils.displayShortToast(this, "抱歉，暂无此地信息");
			} else {
				if (result.getAllPoi().size() == 0) {
					ToastUtils.displayShortToast(this, "抱歉，暂无此地信息");

				} else {
					// The user's choice comes back through the handler, whose case 10 expects a
					// PoiInfo in msg.obj.
					new AddressSelectDialog(this,result.getAllPoi(),handler);
				}
			}
		}
		return;
	}
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
				PoiInfo poiInfo=(PoiInfo) msg.obj;
				// The constructor takes longitude before latitude.
				PoiInfoEntity entity=new PoiInfoEntity(poiInfo.name,poiInfo.location.longitude,poiInfo.location.latitude,poiInfo.city,poiInfo.address);
				Intent intent=new Intent(CarTeamCreateAddreActivity.this,TeamAddreMainActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("poi", entity);
				intent.putExtras(bundle);
				// The bundle under "poi" goes back to the caller as RESULT_OK data, and finish
				// then closes this screen.
				setResult(RESULT_OK, intent);
				finish();
				break;

			default:
				break;
			}
			
		};
	};
	@Override
	protected void onDestroy() {
		// The Baidu search objects are released before the base class tears down the activity.
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}
	
	

}
