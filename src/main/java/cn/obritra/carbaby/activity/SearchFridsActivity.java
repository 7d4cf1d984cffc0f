package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.SearchFridsAdapter;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.model.SerchFridsEntity;
import cn.obritra.carbaby.model.SerchFridsState;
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

/**
 * 查找用户：按昵称或手机号查找，申请加为好友
 */
public class SearchFridsActivity extends BaseActivity implements View.OnClickListener {
	private SearchFridsAdapter adapter;
	private TextView title;
	private ImageView back;
	private List<SerchFridsEntity> entities;
	private ListView listView;
	private View pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_frids);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		back = (ImageView) findViewById(R.id.title_back);
		listView = (ListView) findViewById(R.id.serfrids_list);
		pro = findViewById(R.id.serfrids_pro);

		title.setText("查找用户");

		back.setOnClickListener(this);
		entities = new ArrayList<SerchFridsEntity>();
		adapter = new SearchFridsAdapter(this, entities, handler);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) {
					Intent intent = new Intent(SearchFridsActivity.this, NearBayDetailActivity.class);
					intent.putExtra("id", entities.get(position - 1).userId);
					intent.putExtra("name", entities.get(position - 1).nickname);
					startActivity(intent);
				}
			}
		});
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

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:// 查找
				getFrids((String) msg.obj);
				break;
			case 1000:// 加为好友
				int pos = (Integer) msg.obj;
				addFrid(entities.get(pos));
				break;
			}
		};
	};

	private void getFrids(String keyword) {
		entities.clear();
		adapter.notifyDataSetChanged();
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("keyword", keyword);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/user/searchUser", rp,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(SearchFridsActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", response.result, 112);
							ReturnAllState allState = gson.fromJson(response.result, ReturnAllState.class);
							if (Constant.RETURN_OK.equals(allState.msg)) {
								if (allState.result != null && ToosUtils.isStringNotEmpty(String.valueOf(allState.result))) {
									SerchFridsState state = gson.fromJson(response.result, SerchFridsState.class);
									entities.addAll(state.result);
									adapter.notifyDataSetChanged();
								} else {
									ToastUtils.displayShortToast(SearchFridsActivity.this, "没有找到该用户");
								}
							} else if (Constant.TOKEN_ERR.equals(allState.msg)) {
								ToosUtils.Relogin(SearchFridsActivity.this);
							} else {
								ToastUtils.displayShortToast(SearchFridsActivity.this, String.valueOf(allState.result));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.displaySendFailureToast(SearchFridsActivity.this);
						}
					}
				});
	}

	/**
	 * 发送好友申请
	 */
	private void addFrid(SerchFridsEntity entity) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("acceptUserId", entity.userId);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/friends/apply", rp,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(SearchFridsActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try {
							ReturnAllState allState = new Gson().fromJson(response.result, ReturnAllState.class);
							if (Constant.TOKEN_ERR.equals(allState.msg)) {
								ToosUtils.Relogin(SearchFridsActivity.this);
							} else {
								ToastUtils.displayShortToast(SearchFridsActivity.this, String.valueOf(allState.result));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.displaySendFailureToast(SearchFridsActivity.this);
						}
					}
				});
	}
}
