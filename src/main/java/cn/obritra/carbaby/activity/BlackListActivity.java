/*
 * Shows the signed-in user's blacklist from the server and lets them take people off it. onCreate
 * binds an adapter to the shared entities list, then getBlackList posts the stored token to the
 * query endpoint and fills that list. The adapter reports a removal request to the handler as
 * message 40 with the row index in arg1. The handler passes that entity to removeFromBlackList,
 * which posts to the remove endpoint and, on success, drops the entity from the same list. Both
 * requests drive the same progress view, pro. Both also handle a token error by sending the user
 * to log in again.
 */
package cn.obritra.carbaby.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.BlackListAdapter;
import cn.obritra.carbaby.model.BlackEntity;
import cn.obritra.carbaby.model.BlackState;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.model.ReturnState;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends BaseActivity implements OnClickListener {

	private ImageView back;
	private TextView title;
	private ListView listView;
	private View pro;
	private List<BlackEntity> entities;
	private BlackListAdapter adapter;
	/**
	 * Created when the activity is constructed, so the no-argument Handler binds to the main
	 * thread's looper and handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// remove-from-blacklist request sent by the adapter
			case 40:
				// arg1 indexes entities directly, so it must still point at the same row when the
				// message arrives.
				int position = msg.arg1;
				removeFromBlackList(entities.get(position));
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist);
		initView();
		getBlackList();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		back = (ImageView) findViewById(R.id.title_back);
		listView = (ListView) findViewById(R.id.blacklist_teamlist);
		pro = findViewById(R.id.blacklist_pro);
		title.setText("黑名单");

		back.setOnClickListener(this);

		entities = new ArrayList<BlackEntity>();
		adapter = new BlackListAdapter(this, entities, handler);
		listView.setAdapter(adapter);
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

	private void getBlackList() {
		// Cleared before the request so a repeated call does not add duplicate rows.
		entities.clear();
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		HttpUtils utils = new HttpUtils();
		// Timeout is in milliseconds: 20000 gives 20 seconds.
		utils.configTimeout(20000);
		utils.send(HttpMethod.POST, Constant.ROOT_PATH + "/v1/blacklist/query", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(BlackListActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", response.result, 112);
							// The body is parsed twice. ReturnAllState gives the status msg and an
							// untyped result. BlackState is parsed only when result is non-empty,
							// to get the typed entry list.
							ReturnAllState allState = gson.fromJson(response.result,
									ReturnAllState.class);
							if (Constant.RETURN_OK.equals(allState.msg)) {
								// The null check must come first, because String.valueOf(null)
								// yields the text "null", which would pass the emptiness test.
								if (allState.result == null
										|| !ToosUtils
												.isStringNotEmpty(String
														.valueOf(allState.result))) {
									ToastUtils.displayShortToast(BlackListActivity.this,
											"暂无黑名单！");
								} else {
									BlackState state = gson.fromJson(
											response.result, BlackState.class);
									for (int i = 0; i < state.result.size(); i++) {
										entities.add(state.result.get(i));
									}
									adapter.notifyDataSetChanged();
								}
							} else if (Constant.TOKEN_ERR.equals(allState.msg)) {
								ToosUtils.Relogin(BlackListActivity.this);
							} else {
								// For any other status, the server's result text is shown as the
								// message.
								ToastUtils.displayShortToast(BlackListActivity.this,
										String.valueOf(allState.result));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.displaySendFailureToast(BlackListActivity.this);
						}
					}
				});
	}

	private void removeFromBlackList(final BlackEntity entity) {

		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		// The entry's id is sent as the user to take off the list.
		rp.addBodyParameter("blacklistUserId", entity.id);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpMethod.POST, Constant.ROOT_PATH + "/v1/blacklist/remove", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(BlackListActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", response.result, 112);
							ReturnState state = gson.fromJson(response.result,
									ReturnState.class);
							if (Constant.RETURN_OK.equals(state.msg)) {
								ToastUtils.displayShortToast(BlackListActivity.this,
										state.result);
								// Removes the entity object captured when the request started, not
								// an index, so the rows shown can shift in the meantime without
								// removing the wrong one.
								entities.remove(entity);
								adapter.notifyDataSetChanged();
							} else if (Constant.TOKEN_ERR.equals(state.msg)) {
								ToosUtils.Relogin(BlackListActivity.this);
							} else {
								ToastUtils.displayShortToast(BlackListActivity.this,
										state.result);
							}
						} catch (Exception e) {
							// Any parse failure, including a null state, shows the send-failure
							// toast; unlike the query, no stack trace is printed.
							ToastUtils.displaySendFailureToast(BlackListActivity.this);
						}
					}
				});
	}

}
