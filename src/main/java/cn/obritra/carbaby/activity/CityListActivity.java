/*
 * Loads a list of cities from the server, sorts it and lets the user pick one. The chosen city
 * goes back to the calling activity. onCreate creates an empty list, finds the views and starts
 * getCityList. Only an OK reply fills that list, sorts it with CityComparator, and then builds the
 * adapter, the side-bar letter listener and the item-click handler. A tap puts the selected
 * CityEntity into the result as a serializable "city" extra, sets RESULT_OK and finishes.
 */
package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.CitySortAdapter;
import cn.obritra.carbaby.model.CityEntity;
import cn.obritra.carbaby.model.CityState;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.sortlistview.CityComparator;
import cn.obritra.carbaby.view.sortlistview.SideBar;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CityListActivity extends BaseActivity implements View.OnClickListener {

	private TextView title, com_2;
	private ImageView back;
	/**
	 * pro is the loading indicator. gv is hidden while loading and after a failure, and is shown
	 * only when the server returns the OK message.
	 */
	private View pro, gv;
	private ListView list;
	private CitySortAdapter adapter;
	private SideBar sidrbar;
	private TextView dialog;
	/**
	 * The same list is filled, sorted and passed to the adapter, so a list position can be used
	 * directly as an index into it.
	 */
	private LinkedList<CityEntity> cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carlist);
		// Created before the request starts because the success callback appends to it.
		cities = new LinkedList<CityEntity>();
		initView();
		getCityList();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		com_2 = (TextView) findViewById(R.id.title_com);
		list = (ListView) findViewById(R.id.carlist_list);
		dialog = (TextView) findViewById(R.id.carlist_dialog);
		sidrbar = (SideBar) findViewById(R.id.carlist_sidrbar);
		pro = findViewById(R.id.carlist_pro);
		gv = findViewById(R.id.carlist_gv);
		title.setText("违章城市");
		back.setOnClickListener(this);
		// onClick has no case for this view's id, so a click on it goes to the default branch and
		// does nothing.
		com_2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void getCityList() {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/violation/getCitys", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						gv.setVisibility(View.GONE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						gv.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(CityListActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pro.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", responseInfo.result,
									114);
							ReturnAllState allState = gson.fromJson(responseInfo.result,
									ReturnAllState.class);
							if(Constant.RETURN_OK.equals(allState.msg)){
								// The content area is shown as soon as the message is OK, even if
								// the list that follows turns out to be empty.
								gv.setVisibility(View.VISIBLE);
								CityState returnState = gson.fromJson(responseInfo.result,
										CityState.class);
								List<CityEntity> states = returnState.result;
								// When the list is null or empty nothing is added, but sorting and
								// adapter setup below still run, leaving an empty list on screen.
								if(states!=null&&states.size()!=0){
									for (int i = 0; i < states.size(); i++) {
										cities.add(states.get(i));
									}									
								}
									// Sorting comes before the adapter is created, so the adapter
									// and the click handler's cities.get(position) both work from
									// the same sorted order.
									Collections.sort(cities, new CityComparator());
									sidrbar.setTextView(dialog);
									adapter = new CitySortAdapter(CityListActivity.this, cities);
									list.setAdapter(adapter);
									sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

											@Override
											public void onTouchingLetterChanged(
													String s) {
												// Only the first character of the touched side-bar
												// string is looked up. A result of -1 leaves the
												// list where it is.
												int position = adapter
														.getPositionForSection(s.charAt(0));
												if (position != -1) {
													list.setSelection(position);
												}
											}
										});
									list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										// The target class only names a component: setResult
										// returns this intent to whichever activity started this
										// screen for a result.
										Intent intent = new Intent(CityListActivity.this, RegulaMycarActivity.class);
										Bundle bundle = new Bundle();
										// CityEntity is stored with putSerializable, so it must
										// stay Serializable for this extra to work.
										bundle.putSerializable("city", cities.get(position));
										intent.putExtras(bundle);
										setResult(RESULT_OK, intent);
										finish();
									}
								});
							}else if(Constant.TOKEN_ERR.equals(allState.msg)){
								 ToosUtils.Relogin(CityListActivity.this);
							}else {
								ToastUtils.displayShortToast(CityListActivity.this, String.valueOf(allState.result));
							}
						} catch (Exception e) {
							// The stack trace is printed, and then the same generic send-failure
							// toast is shown as on the other screens.
							e.printStackTrace();
							ToastUtils.displaySendFailureToast(CityListActivity.this);
						}
					}
				});

	}

}
