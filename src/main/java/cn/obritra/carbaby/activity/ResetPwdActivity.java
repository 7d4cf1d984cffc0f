/*
 * Resets a forgotten password in two steps: request an SMS code, then submit a new password. The
 * code is generated on the device by BPUtil and sent along with the phone number, then compared
 * locally on submit, together with a check that the phone has not changed since sending. A valid
 * submission posts the username and the MD5 of the new password, encrypted, and closes the screen
 * on success. A 60-second countdown on the send button runs after each accepted send and is
 * cancelled in onDestroy.
 */
package cn.obritra.carbaby.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.ReturnState;
import cn.obritra.carbaby.utils.BPUtil;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.MD5Util;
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
import com.lidroid.xutils.util.LogUtils;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

	private TextView com_2;
	private TextView title;
	private ImageView back;
	private EditText phone;
	private EditText yzm;
	private TextView yzmbtn;
	private EditText pwd;
	/**
	 * Countdown that keeps the send button unclickable for 60 seconds after a successful send.
	 */
	private TimeCount time;
	private View pro;
	/**
	 * Phone number the last code was requested for; submitting with a different number in the
	 * field is rejected.
	 */
	private String codePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpwd);
		// Sixty seconds in total with one-second ticks.
		time = new TimeCount(60000, 1000);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		com_2 = (TextView) findViewById(R.id.title_com);
		phone = (EditText) findViewById(R.id.resetpwd_name);
		pwd = (EditText) findViewById(R.id.resetpwd_pwd);
		yzm = (EditText) findViewById(R.id.resetpwd_yzm);
		yzmbtn = (TextView) findViewById(R.id.resetpwd_yambtn);
		pro = findViewById(R.id.resetpwd_pro);

		back.setOnClickListener(this);
		com_2.setOnClickListener(this);
		yzmbtn.setOnClickListener(this);

		com_2.setText("完成");
		title.setText("密码重置");
		com_2.setVisibility(View.VISIBLE);

		phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only enabled state is toggled here; the countdown separately toggles
				// clickability, so both must allow a tap.
				if (ToosUtils.MatchPhone(s.toString()))
					yzmbtn.setEnabled(true);
				else
					yzmbtn.setEnabled(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		case R.id.resetpwd_yambtn:
			sendMessage();
			break;

		case R.id.title_com:
			String code = yzm.getText().toString().trim();
			// Three conditions must all hold: a non-empty trimmed code, equality with the code
			// BPUtil last created, and an unchanged phone. Editing the phone after sending
			// therefore requires a new code.
			if(ToosUtils.isStringNotEmpty(code) && code.equals(BPUtil.getCode()) && ToosUtils.getTextContent(phone).equals(codePhone)){
				if (!ToosUtils.isTextNotEmpty(pwd)) {
					ToastUtils.displayShortToast(ResetPwdActivity.this, "密码不能为空！");
				} else if (!ToosUtils.checkPwd(ToosUtils.getTextContent(pwd))) {
					ToastUtils.displayShortToast(ResetPwdActivity.this, "密码不能少于6位！");
				} else {
					foundPwd();
				}
			}else{
				ToastUtils.displayShortToast(ResetPwdActivity.this, "请输入正确的验证码");
			}
			break;
		}

	}

	/**
	 * 获取验证码接口
	 */
	private void sendMessage() {
		// Recorded before the request is sent, so it holds even if the request then fails.
		codePhone = ToosUtils.getTextContent(phone);
		RequestParams rp = new RequestParams();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("phone", ToosUtils.getTextContent(phone));
		// The code is created here and kept by BPUtil, which is what the submit check later reads
		// back.
		jsonObject.addProperty("content", BPUtil.createCode());
		// 1:找回密码时发送验证码
		jsonObject.addProperty("type", "1");
		// Type 1 marks the code as being for password recovery; the JSON is passed through
		// ToosUtils.getEncrypt before it is sent as info.
		rp.addBodyParameter("info", ToosUtils.getEncrypt(jsonObject.toString()));

		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/sms/sendSms", rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String message) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(ResetPwdActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d(responseInfo.result);
				pro.setVisibility(View.GONE);
				Gson gson = new Gson();
				try {
					ReturnState state = gson.fromJson(responseInfo.result, ReturnState.class);
					if (Constant.RETURN_OK.equals(state.msg)) {
						ToastUtils.displayShortToast(ResetPwdActivity.this, state.result);
						// The countdown only starts when the server accepts the send; a failure
						// leaves the button available at once.
						time.start();
					} else {
						ToastUtils.displayShortToast(ResetPwdActivity.this, state.result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.displaySendFailureToast(ResetPwdActivity.this);
				}
			}
		});
	}

	/**
	 * 找回密码接口
	 */
	private void foundPwd() {
		RequestParams rp = new RequestParams();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("username", ToosUtils.getTextContent(phone));
		// Only the MD5 of the password is sent, never the raw text.
		jsonObject.addProperty("password", MD5Util.MD5(ToosUtils.getTextContent(pwd)));
		rp.addBodyParameter("info", ToosUtils.getEncrypt(jsonObject.toString()));

		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/user/foundPwd", rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String message) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(ResetPwdActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d(responseInfo.result);
				pro.setVisibility(View.GONE);
				Gson gson = new Gson();
				try {
					ReturnState state = gson.fromJson(responseInfo.result, ReturnState.class);
					if (Constant.RETURN_OK.equals(state.msg)) {
						ToastUtils.displayShortToast(ResetPwdActivity.this, state.result);
						// On success the toast is shown and the screen closes; other msg values
						// leave it open for another try.
						finish();
					} else {
						ToastUtils.displayShortToast(ResetPwdActivity.this, state.result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.displaySendFailureToast(ResetPwdActivity.this);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from touching the button after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * Inner class so it can update yzmbtn directly.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			yzmbtn.setText("发送验证码");
			yzmbtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			yzmbtn.setClickable(false);
			// Integer division truncates, e.g. 59999 ms left shows 59秒后获取.
			yzmbtn.setText(millisUntilFinished / 1000 + "秒后获取");
		}
	}
}
