package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.dialog.CustomeDialog;
import cn.obritra.carbaby.dialog.InvitateDialog;
import cn.obritra.carbaby.dialog.PtimeDialog;
import cn.obritra.carbaby.model.ReturnState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.MyApplication;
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

/**
 * 设置：消息提醒、免打扰时段、邀请码、关于、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView title, time, invitate, mycode, about, logout;
	private CheckBox newMes, voice, vibrate, disturb;
	private View pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		newMes = (CheckBox) findViewById(R.id.setting_newmes);
		voice = (CheckBox) findViewById(R.id.setting_voice);
		vibrate = (CheckBox) findViewById(R.id.setting_vibrate);
		disturb = (CheckBox) findViewById(R.id.setting_disturb);
		time = (TextView) findViewById(R.id.setting_time);
		invitate = (TextView) findViewById(R.id.setting_invitate);
		mycode = (TextView) findViewById(R.id.setting_mycode);
		about = (TextView) findViewById(R.id.setting_about);
		logout = (TextView) findViewById(R.id.setting_logout);
		pro = findViewById(R.id.setting_pro);

		title.setText("设置");
		back.setOnClickListener(this);
		newMes.setOnClickListener(this);
		voice.setOnClickListener(this);
		vibrate.setOnClickListener(this);
		disturb.setOnClickListener(this);
		time.setOnClickListener(this);
		invitate.setOnClickListener(this);
		about.setOnClickListener(this);
		logout.setOnClickListener(this);

		// 读取保存的设置
		newMes.setChecked(ShareDataTool.getNewMes(this));
		voice.setChecked(ShareDataTool.getVioce(this));
		vibrate.setChecked(ShareDataTool.getVibrate(this));
		disturb.setChecked(ShareDataTool.getDisturb(this));
		setTime(ShareDataTool.getStart(this), ShareDataTool.getStop(this));
		mycode.setText("我的邀请码：" + ShareDataTool.getInvitate(this));
		setEnable();
	}

	/**
	 * 关闭新消息提醒时声音、振动不可设；关闭免打扰时时段不可设
	 */
	private void setEnable() {
		voice.setEnabled(newMes.isChecked());
		vibrate.setEnabled(newMes.isChecked());
		time.setEnabled(disturb.isChecked());
	}

	/**
	 * 显示免打扰时段（开始晚于结束时跨到次日）
	 */
	private void setTime(int start, int stop) {
		if (start > stop) {
			time.setText("免打扰时段：每日 " + start + ":00-次日" + stop + ":00");
		} else {
			time.setText("免打扰时段：每日 " + start + ":00-每日" + stop + ":00");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.setting_newmes:
			ShareDataTool.saveNewMes(this, newMes.isChecked());
			setEnable();
			break;
		case R.id.setting_voice:
			ShareDataTool.saveVoice(this, voice.isChecked());
			break;
		case R.id.setting_vibrate:
			ShareDataTool.saveVibrate(this, vibrate.isChecked());
			break;
		case R.id.setting_disturb:
			ShareDataTool.saveDisturb(this, disturb.isChecked());
			setEnable();
			break;
		case R.id.setting_time:
			new PtimeDialog(this, handler, ShareDataTool.getStart(this),
					ShareDataTool.getStop(this));
			break;
		case R.id.setting_invitate:
			new InvitateDialog(this, handler);
			break;
		case R.id.setting_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.setting_logout:
			new CustomeDialog(this, handler, "确定退出登录？", -1, -1);
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录：退出聊天，清除保存的 token 和个人信息，回到登录界面
	 */
	private void logout() {
		MyApplication.getInstance().logout(null);
		ShareDataTool.SaveInfo(this, "", "", "", 0);
		ShareDataTool.saveInfo(this, null);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * 填写别人的邀请码
	 */
	private void saveInvitation(String code) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("invitation", code);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH
				+ "/v1/user/saveInvitation", rp, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(SettingActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson = new Gson();
					ReturnState state = gson.fromJson(response.result, ReturnState.class);
					if (Constant.TOKEN_ERR.equals(state.msg)) {
						ToosUtils.Relogin(SettingActivity.this);
					} else {
						// 成功与失败都提示服务器返回的文字
						ToastUtils.displayShortToast(SettingActivity.this, state.result);
					}
				} catch (Exception e) {
					ToastUtils.displaySendFailureToast(SettingActivity.this);
				}
			}
		});
	}

	/**
	 * 40 确认退出；50 免打扰时段（arg1 开始，arg2 结束）；104 邀请码（obj）；51、105 取消
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 40:
				logout();
				break;
			case 50:
				ShareDataTool.saveTimeInterval(SettingActivity.this, msg.arg1, msg.arg2);
				setTime(msg.arg1, msg.arg2);
				break;
			case 104:
				saveInvitation((String) msg.obj);
				break;
			default:
				break;
			}
		};
	};
}
