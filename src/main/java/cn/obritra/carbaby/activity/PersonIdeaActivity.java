/*
 * Collects free-text feedback and POSTs it, with the stored token, to saveFeedback. Empty input is
 * refused with a toast before any request is made. A RETURN_OK reply shows the server's result
 * text and closes the screen. A token error sends the user to Relogin, and any other reply shows
 * the result text and keeps the screen open.
 */
package cn.obritra.carbaby.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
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
import com.lidroid.xutils.http.client.HttpRequest;

/** 
 * 意见提交界面
 * ClassName:PersonIdeaActivity
 */
public class PersonIdeaActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title; // 标题栏文字内容
	private ImageView back; // 返回图标
	private TextView com_2; // 提交按钮
	private EditText content; // 提交内容
	/**
	 * Progress view, shown from request start until either callback runs.
	 */
	private View pro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_idea);
		initView();
	}
	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		back = (ImageView) findViewById(R.id.title_back);
		com_2 = (TextView) findViewById(R.id.title_com);
		content = (EditText) findViewById(R.id.person_idea_text);
		pro= findViewById(R.id.person_idea_pro);
		title.setText("意见征集");
		back.setOnClickListener(this);
		com_2.setOnClickListener(this);
		com_2.setVisibility(View.VISIBLE);
		com_2.setText("提交");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish(); // 结束Activity
			break;
		case R.id.title_com:
			// The text is sent only when it is non-empty.
			if(ToosUtils.isTextNotEmpty(content)){
				getback(ToosUtils.getTextContent(content));
			}else{
				ToastUtils.displayShortToast(this, "提交的反馈不能为空！");
			}
			break;

		}
	}
	/**
	 * Sends the token as "sign" and the text as "content", with a 20-second timeout.
	 */
	private void getback(String message){
		RequestParams params = new RequestParams();
		params.addBodyParameter("sign", ShareDataTool.getToken(this));
		params.addBodyParameter("content", message);
		HttpUtils hu = new HttpUtils();
		hu.configTimeout(20000);
		hu.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/feedback/saveFeedback", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(PersonIdeaActivity.this);
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", response.result,
									112);
							ReturnState allState = gson.fromJson(response.result,
									ReturnState.class);
							if (Constant.RETURN_OK.equals(allState.msg)) {
								// String.valueOf shows the text "null" when the reply has no
								// result.
								ToastUtils.displayShortToast(PersonIdeaActivity.this,String.valueOf(allState.result));
								finish();
							} else if (Constant.TOKEN_ERR.equals(allState.msg)) {
								ToosUtils
										.Relogin(PersonIdeaActivity.this);
							} else {
								ToastUtils.displayShortToast(PersonIdeaActivity.this,
										String.valueOf(allState.result));
							}
						} catch (Exception e) {
							// Any parsing exception ends in the send-failure toast and leaves the
							// screen open with the text intact.
							ToastUtils.displaySendFailureToast(PersonIdeaActivity.this);
					}
				}
				
				});
	}
}
