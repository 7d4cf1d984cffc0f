/*
 * Fetches the signed-in user's favorites from the server and shows them in a list. initView
 * creates one empty list, hands it to the adapter and then calls getFans. getFans posts the stored
 * token and parses the reply twice: first into ReturnAllState to read the status message, then
 * into CarBayFansState to get the entries. Those entries are appended to the same list the adapter
 * holds, and the adapter is then told to redraw. A progress view stays visible from the start of
 * the request until it succeeds or fails.
 */
package cn.obritra.carbaby.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.CarbayFansAdapter;
import cn.obritra.carbaby.model.CarBayFansEntity;
import cn.obritra.carbaby.model.CarBayFansState;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class CarbayFansActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView listView;
	private CarbayFansAdapter adapter;
	/**
	 * Shared with the adapter, so it must be changed in place and never reassigned, or the adapter
	 * would keep drawing the old list.
	 */
	private List<CarBayFansEntity> bayFansEntities;
	private ImageView back;
	private TextView title;
	private View pro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carbay_fans);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		back = (ImageView) findViewById(R.id.title_back);
		listView = (ListView) findViewById(R.id.carbay_fans_list);
		pro = findViewById(R.id.carbay_fans_pro);
		bayFansEntities = new ArrayList<CarBayFansEntity>();
		adapter = new CarbayFansAdapter(this,bayFansEntities);
		listView.setAdapter(adapter);
		title.setText("我的宝贝");
		back.setOnClickListener(this);
		// Runs last because getFans clears and refreshes the adapter, which must already exist at
		// that point.
		getFans();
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
	private void getFans() {
		// Clearing first means a repeated call replaces the entries instead of adding a second
		// copy of each.
		bayFansEntities.clear();
		adapter.notifyDataSetChanged();
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		HttpUtils utils = new HttpUtils();
		// Timeout in milliseconds, so 20 seconds.
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/favorite/findFavorite", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(CarbayFansActivity.this);						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pro.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", responseInfo.result,
									112);
							// This generic parse only decides the branch: the message selects
							// success, token error or other, and the result is checked or shown as
							// text.
							ReturnAllState allState = gson.fromJson(responseInfo.result,
									ReturnAllState.class);
							if(Constant.RETURN_OK.equals(allState.msg)){
								// String.valueOf turns the result into text for the emptiness
								// check; when it counts as empty, a toast is shown and the list
								// stays cleared.
								if(!ToosUtils.isStringNotEmpty(String.valueOf(allState.result))){
									ToastUtils.displayShortToast(CarbayFansActivity.this, "暂无关注的模特！");					
								}else{
									// The same response body is parsed again, this time into the
									// typed state whose result is the list of entries.
									CarBayFansState returnState = gson.fromJson(responseInfo.result,
											CarBayFansState.class);
									// A null or empty result adds nothing and skips the refresh,
									// so the cleared list stays on screen.
									if(returnState.result!=null&&returnState.result.size()!=0){
										for (int i = 0; i < returnState.result.size(); i++) {
											bayFansEntities.add(returnState.result.get(i));
										}
										adapter.notifyDataSetChanged();
									}
								}
							}else if(Constant.TOKEN_ERR.equals(allState.msg)){
								 // A token error hands control to ToosUtils.Relogin instead of
								 // showing any data.
								 ToosUtils.Relogin(CarbayFansActivity.this);
							}else {
								// Any other message shows the server's result as the toast text.
								ToastUtils.displayShortToast(CarbayFansActivity.this, String.valueOf(allState.result));
							}
						} catch (Exception e) {
							// Any exception thrown while parsing or handling the reply ends in a
							// send-failure toast instead of a crash.
							ToastUtils.displaySendFailureToast(CarbayFansActivity.this);
						}
					}
				});

	}
}
