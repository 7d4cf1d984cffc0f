/*
 * Searches car teams by name and sends a join request for a chosen team. The adapter is given the
 * handler. A message with what 1001 and a name string in obj runs getTeams, and one with what 1000
 * and a position in arg1 runs getTeamApply. Both methods POST to the server with the stored token
 * as "sign" and a 20-second timeout, and show the progress view while the request runs. Both first
 * parse the reply into a ReturnAllState: an OK msg is handled, a token error starts a new login,
 * and any other msg shows the result text. The entities list is shared by the adapter, the click
 * handler and the search callback.
 */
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
import cn.obritra.carbaby.adapter.CarTeamJoinAdapter;
import cn.obritra.carbaby.model.Info;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.model.SerchTeamEntity;
import cn.obritra.carbaby.model.SerchTeamState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class CarTeamJoinActivity extends BaseActivity implements
		View.OnClickListener {
	private CarTeamJoinAdapter adapter;
	private TextView title;
	private ImageView back;
	private List<SerchTeamEntity> entities;
	private ListView listView;
	private View pro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_carteam);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		back = (ImageView) findViewById(R.id.title_back);
		listView = (ListView) findViewById(R.id.searteam_list);
		pro=findViewById(R.id.searteam_pro);
		
		title.setText("车队");

		back.setOnClickListener(this);
		entities=new ArrayList<>();
		adapter=new CarTeamJoinAdapter(this, entities,handler);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is ignored and later positions shift down by one, so tapping position
				// 3 opens entities.get(2).
				if (position>0) {
					Intent intent=new Intent(CarTeamJoinActivity.this,CarTeamAddDetailActivity.class);
					intent.putExtra("name", entities.get(position-1).name);
					intent.putExtra("id", entities.get(position-1).id);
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
	/**
	 * For case 1000, arg1 is used directly as an index into entities, without the minus-one shift
	 * used by the item click.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				getTeams((String) msg.obj);
				break;
			case 1000:
				int pos=msg.arg1;
				getTeamApply(entities.get(pos));
				break;
			}
		};
	};
	
	private void getTeams(String carTeamName){
		// Old results are removed before the request starts, so the list stays empty if the
		// request fails.
		entities.clear();
		adapter.notifyDataSetChanged();
		RequestParams rp=new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("carTeamName", carTeamName);
		HttpUtils utils=new HttpUtils();
		// The timeout is given in milliseconds, so 20000 is 20 seconds.
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carTeam/findCarTeamByName", rp, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(CarTeamJoinActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson = new Gson();
					LogManager.LogShow("----", response.result, 112);
					// The reply is parsed twice. This generic envelope is used to read msg and
					// result, and a SerchTeamState parse then gives the typed team list.
					ReturnAllState allState = gson.fromJson(response.result,
							ReturnAllState.class);
					if (Constant.RETURN_OK.equals(allState.msg)) {
						// 有结果才解析
						if ((allState.result!=null)&&(ToosUtils.isStringNotEmpty(String.valueOf(allState.result)))) {
							SerchTeamState state = gson.fromJson(response.result,
									SerchTeamState.class);
							// The new teams are appended to the shared list, then a single notify
							// redraws the list.
							for (int i = 0; i < state.result.size(); i++) {
								entities.add(state.result.get(i));
							}
							adapter.notifyDataSetChanged();
						}else {
							ToastUtils.displayShortToast(CarTeamJoinActivity.this, "暂无该条件的车队！");
						}

					} else if (Constant.TOKEN_ERR.equals(allState.msg)) {
						ToosUtils.Relogin(CarTeamJoinActivity.this);
					} else {
						// For any other status, the server's result text is shown as the message.
						ToastUtils.displayShortToast(CarTeamJoinActivity.this,
								String.valueOf(allState.result));
					}

				} catch (Exception e) {
					// Malformed JSON, or an empty body for which Gson returns null so that reading
					// msg fails, ends up here and shows the send-failure toast.
					e.printStackTrace();
					ToastUtils.displaySendFailureToast(CarTeamJoinActivity.this);
				}
			}
		});
		
	}
	private void getTeamApply(SerchTeamEntity teamEntity){
		RequestParams rp=new RequestParams();
		// The stored user's details and the chosen team's details are sent together as one JSON
		// string in the "json" form field.
		JsonObject jsonObject=new JsonObject();
		Info info=ShareDataTool.getInfoClass(this);
		jsonObject.addProperty("userId", info.userId);
		jsonObject.addProperty("userIcon", info.icon);
		jsonObject.addProperty("userName", info.nickname);
		jsonObject.addProperty("carTeamId", teamEntity.id);
		jsonObject.addProperty("carTeamIcon", teamEntity.icon);
		jsonObject.addProperty("carTeamName", teamEntity.name);
		jsonObject.addProperty("carTeamCaptainId", teamEntity.userId);
		rp.addBodyParameter("json", jsonObject.toString());
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		HttpUtils utils=new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carTeamInfo/apply", rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(CarTeamJoinActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson = new Gson();
					LogManager.LogShow("----", response.result, 112);
					ReturnAllState allState = gson.fromJson(response.result,
							ReturnAllState.class);
					if (Constant.RETURN_OK.equals(allState.msg)) {
						// On success, the server's result text is shown to the user as the
						// confirmation.
						ToastUtils.displayShortToast(CarTeamJoinActivity.this, String.valueOf(allState.result));
					} else if (Constant.TOKEN_ERR.equals(allState.msg)) {
						ToosUtils.Relogin(CarTeamJoinActivity.this);
					} else {
						ToastUtils.displayShortToast(CarTeamJoinActivity.this,
								String.valueOf(allState.result));
					}

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.displaySendFailureToast(CarTeamJoinActivity.this);
				}
			}
		});
	}
	
	

}
