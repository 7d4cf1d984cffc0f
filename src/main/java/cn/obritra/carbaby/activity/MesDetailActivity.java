package cn.obritra.carbaby.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.FriendReqAdapter;
import cn.obritra.carbaby.adapter.MesSysAdapter;
import cn.obritra.carbaby.adapter.MesTeamAdapter;
import cn.obritra.carbaby.adapter.MesVoiAdapter;
import cn.obritra.carbaby.model.FriendAppEntity;
import cn.obritra.carbaby.model.MessageEntity;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.FriendUtils;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.MyApplication;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.TeamUtils;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 系统通知详情：一个固定发送者（extra "id"）的全部通知，同意好友申请、车队申请和车队邀请
 */
public class MesDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private ImageView back;
	private ListView listView;
	private View pro;
	private String id;
	private EMConversation conversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mes_detail);
		id = getIntent().getStringExtra("id");
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		back = (ImageView) findViewById(R.id.title_back);
		listView = (ListView) findViewById(R.id.mesdetail_list);
		pro = findViewById(R.id.mesdetail_pro);
		back.setOnClickListener(this);

		conversation = EMChatManager.getInstance().getConversation(id);
		conversation.resetUnreadMsgCount();
		MessageEntity entity = new MessageEntity(conversation, false);
		BaseAdapter adapter;
		if (Constant.ADMIN_NO.equals(id)) {
			title.setText("系统消息");
			adapter = new MesSysAdapter(this, entity);
		} else if (Constant.FRIEND_REQ.equals(id)) {
			title.setText("好友申请");
			adapter = new FriendReqAdapter(this, entity, handler, 1);
		} else if (Constant.VIOLATE_PUSH.equals(id)) {
			title.setText("违章推送");
			adapter = new MesVoiAdapter(this, entity, handler);
		} else {
			// 100002 好友同意，100005 车队申请，100006 申请通过，100007 车队邀请，100008 邀请通过
			if (Constant.FRIEND_ADREE.equals(id)) {
				title.setText("好友同意");
			} else if (Constant.TREAM_REQ.equals(id)) {
				title.setText("车队申请");
			} else if (Constant.TREAM_RES.equals(id)) {
				title.setText("申请通过");
			} else if (Constant.PTREAM_REQ.equals(id)) {
				title.setText("车队邀请");
			} else {
				title.setText("邀请通过");
			}
			adapter = new MesTeamAdapter(this, entity, handler);
		}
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

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 60:// 同意 / 确定，arg1 = 第几条通知
				EMMessage message = conversation.getMessage(msg.arg1);
				RequestParams rp = new RequestParams();
				rp.addBodyParameter("sign", ShareDataTool.getToken(MesDetailActivity.this));
				try {
					if (Constant.FRIEND_REQ.equals(id)) {// 同意好友申请
						String applyUserId = (String) msg.obj;
						if (applyUserId == null) {
							FriendAppEntity app = ToosUtils.getAppFriend(message);
							applyUserId = app == null ? null : app.applyUserId;
						}
						rp.addBodyParameter("applyUserId", applyUserId);
						accept("/v1/friends/accept", rp);
					} else if (Constant.TREAM_REQ.equals(id)) {// 同意入队申请
						rp.addBodyParameter("carTeamId", message.getStringAttribute("carTeamId"));
						rp.addBodyParameter("userId", message.getStringAttribute("applyUserId"));
						accept("/v1/carTeamInfo/accept", rp);
					} else if (Constant.PTREAM_REQ.equals(id)) {// 接受车队邀请
						rp.addBodyParameter("carTeamId", message.getStringAttribute("carTeamId"));
						accept("/v1/carTeamInfo/acceptInvite", rp);
					} else {// 只是知会的通知
						ToastUtils.displayShortToast(MesDetailActivity.this, "已确认");
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
					ToastUtils.displayShortToast(MesDetailActivity.this, "通知内容不完整");
				}
				break;
			}
		};
	};

	/**
	 * 提交同意，成功后刷新好友或车队缓存
	 */
	private void accept(String path, RequestParams rp) {
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + path, rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(MesDetailActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson = new Gson();
					LogManager.LogShow("----", response.result, 112);
					ReturnAllState allState = gson.fromJson(response.result, ReturnAllState.class);
					if (Constant.RETURN_OK.equals(allState.msg)) {
						ToastUtils.displayShortToast(MesDetailActivity.this, String.valueOf(allState.result));
						if (Constant.FRIEND_REQ.equals(id)) {// 新好友
							new FriendUtils(MesDetailActivity.this).getFridsFromURL();
							MyApplication.getInstance().setFriends();
						} else if (Constant.PTREAM_REQ.equals(id)) {// 新车队和它的群聊
							new TeamUtils(MesDetailActivity.this).getTeamsFromURL();
							new Thread(new Runnable() {
								@Override
								public void run() {
									EMGroupManager.getInstance().loadAllGroups();
								}
							}).start();
						}
					} else if (Constant.TOKEN_ERR.equals(allState.msg)) {
						ToosUtils.Relogin(MesDetailActivity.this);
					} else {
						ToastUtils.displayShortToast(MesDetailActivity.this, String.valueOf(allState.result));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.displaySendFailureToast(MesDetailActivity.this);
				}
			}
		});
	}
}
