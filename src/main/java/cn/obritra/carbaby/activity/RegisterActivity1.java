/*
 * Runs a phone-number registration screen: the user types a phone number, requests an SMS
 * verification code, then submits the phone and a password to the server. sendMessage posts the
 * phone with a code from BPUtil.createCode. On an OK reply it records the phone in codePhone and
 * starts TimeCount, which locks the send view for 60 seconds. The title's confirm view runs
 * checkInput, which requires the typed code to equal BPUtil.getCode() and the phone to equal
 * codePhone, and only then calls sendSub. A successful registration stores the returned token and
 * IM credentials and opens RegisterActivity2.
 */
package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.Register1State;
import cn.obritra.carbaby.model.ReturnState;
import cn.obritra.carbaby.utils.BPUtil;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.MD5Util;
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
import com.lidroid.xutils.util.LogUtils;

public class RegisterActivity1 extends BaseActivity implements View.OnClickListener{
	private ImageView back;
	private TextView title,com_2,yzmbtn,protocol;
	private EditText phone,pwd,yzm;
	/**
	 * pro is shown while each request runs and hidden on failure or success; plin is made visible
	 * in initView.
	 */
	private View pro,plin;
	/**
	 * Created in onCreate before initView, started only after the server accepts an SMS send, and
	 * cancelled in onDestroy.
	 */
	private TimeCount time;
	/**
	 * Phone number recorded when a send succeeds; it stays null until then, so checkInput cannot
	 * pass before any code has been sent.
	 */
	private String codePhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpwd);
		// 60000 ms total with 1000 ms ticks gives roughly sixty onTick calls before onFinish.
		time =  new TimeCount(60000,1000);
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
		plin = findViewById(R.id.resetpwd_plin);
		protocol = (TextView) findViewById(R.id.resetpwd_p);
		plin.setVisibility(View.VISIBLE);
		
		back.setOnClickListener(this);
		com_2.setOnClickListener(this);
		yzmbtn.setOnClickListener(this);
		protocol.setOnClickListener(this);
		
		com_2.setText("完成");
		title.setText("注册");
		com_2.setVisibility(View.VISIBLE);
		
		// The send-code view is enabled only while the field's text passes MatchPhone, so
		// sendMessage is only reachable with a phone that matched.
		phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after){}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(ToosUtils.MatchPhone(s.toString())){
					yzmbtn.setEnabled(true);
				}else{
					yzmbtn.setEnabled(false);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resetpwd_yambtn:
			sendMessage();
			break;
		case R.id.resetpwd_p:
			//用户协议
			Intent intent = new Intent(this,ProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_com:
			// sendSub runs only when checkInput returns true; checkInput shows its own toast for
			// any failure.
			if (checkInput()) {
				sendSub();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 验证输入的信息
	 * @return
	 */
	private boolean checkInput(){
		String code = yzm.getText().toString().trim();
		// All three must hold: a non-empty code, equal to BPUtil.getCode(), and a current phone
		// equal to codePhone. For example, if the code was sent to number A and the field is then
		// edited to B, this is false even when the code is right.
		boolean codeMatches = ToosUtils.isStringNotEmpty(code)&&code.equals(BPUtil.getCode())
				&&ToosUtils.getTextContent(phone).equals(codePhone);
		// Field checks run only after the code matches and stop at the first failure, so each
		// press shows at most one toast.
		if(codeMatches){
			if(!ToosUtils.isTextNotEmpty(phone)){
				ToastUtils.displayShortToast(this, "手机号不能为空！");
			}else if(!ToosUtils.MatchPhone(ToosUtils.getTextContent(phone))){
				ToastUtils.displayShortToast(this, "输入的手机号格式错误！");
			}else if(!ToosUtils.isTextNotEmpty(pwd)){
				ToastUtils.displayShortToast(this, "密码不能为空！");
			}else if(!ToosUtils.checkPwd(ToosUtils.getTextContent(pwd))){
				ToastUtils.displayShortToast(this, "密码不能少于6位！");
			}else{
				return true;
			}
		}else{
			ToastUtils.displayShortToast(this, "请输入正确的验证码");
		}
		return false;
	}
	
	/**
	 * 发送验证码
	 */
	private void sendMessage() {
		RequestParams rp = new RequestParams();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("phone", ToosUtils.getTextContent(phone));
		// The code is generated on the device and sent as content; checkInput later compares the
		// typed code against BPUtil.getCode().
		jsonObject.addProperty("content",BPUtil.createCode());
		jsonObject.addProperty("type", "0");
		// The JSON is passed through ToosUtils.getEncrypt and sent as the single form field info,
		// the same shape sendSub uses.
		rp.addBodyParameter("info",ToosUtils.getEncrypt(jsonObject.toString()));
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/sms/sendSms", rp, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							pro.setVisibility(View.VISIBLE);
							super.onStart();
						}
						@Override
						public void onFailure(HttpException exception, String message) {
							pro.setVisibility(View.GONE);
							ToastUtils.displayFailureToast(RegisterActivity1.this);
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.d(responseInfo.result);
							pro.setVisibility(View.GONE);
							Gson gson = new Gson();
							try{
								ReturnState state = gson.fromJson(responseInfo.result, ReturnState.class);
								// Only a msg equal to Constant.RETURN_OK records the phone and
								// starts the countdown; otherwise the server's result text is
								// shown and the send view stays usable.
								if(Constant.RETURN_OK.equals(state.msg)){
									ToastUtils.displayShortToast(RegisterActivity1.this, state.result);
									// Read from the field when the response arrives; checkInput
									// compares the phone against this value.
									codePhone = ToosUtils.getTextContent(phone);
									time.start();
								}else{
									ToastUtils.displayShortToast(RegisterActivity1.this, state.result);
								}
							}catch(Exception e){
								e.printStackTrace();
								ToastUtils.displaySendFailureToast(RegisterActivity1.this);
							}							
						}
					});
	}

	/**
	 * 提交注册信息
	 */
	private void sendSub() {
		RequestParams rp = new RequestParams();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("username",ToosUtils.getTextContent(phone)); //用户名（目前是手机号）
		// The password goes into the payload as MD5Util.MD5 of the field text, not as plain text.
		jsonObject.addProperty("password",MD5Util.MD5(ToosUtils.getTextContent(pwd))); //密码
		rp.addBodyParameter("info",ToosUtils.getEncrypt(jsonObject.toString()));

		HttpUtils utils  =new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/user/register", rp, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}
			@Override
			public void onFailure(HttpException exception, String message) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(RegisterActivity1.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson = new Gson();
					// Success is detected by the exact substring "msg":"200" in the raw body; any
					// other body is parsed as a ReturnState and its result text is shown.
					if(responseInfo.result.contains("\"msg\":\"200\"")){
						Register1State state = gson.fromJson(responseInfo.result, Register1State.class);
						//存储用户信息
						ShareDataTool.SaveInfo(RegisterActivity1.this, state.result.token, state.result.imUsername,
						state.result.imPassword,0);
						//存储用户登录方式信息
						ShareDataTool.SaveFlag(RegisterActivity1.this,0);
						// This activity is not finished, so going back from RegisterActivity2
						// returns here.
						Intent intent = new Intent(RegisterActivity1.this,RegisterActivity2.class);
						startActivity(intent);
					}else{
						ReturnState state = gson.fromJson(responseInfo.result, ReturnState.class);
						ToastUtils.displayShortToast(RegisterActivity1.this,state.result);
					}
				} catch (Exception e) {
					// Parse errors or a null state.result in the success branch show the generic
					// send-failure toast.
					ToastUtils.displaySendFailureToast(RegisterActivity1.this);
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from updating yzmbtn after the activity is
		// destroyed.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * Inner, non-static class so its callbacks can reach yzmbtn directly.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			yzmbtn.setText("发送验证码");
			yzmbtn.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			yzmbtn.setClickable(false);
			// Integer division truncates the seconds: 60000 ms shows 60 and 1500 ms shows 1.
			yzmbtn.setText(millisUntilFinished / 1000 + "秒后获取");
		}

	}
}
