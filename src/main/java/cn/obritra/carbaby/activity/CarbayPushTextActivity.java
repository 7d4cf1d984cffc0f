/*
 * Lets the user write a text post and send it to the server. initView turns the title bar's extra
 * button into a send button. Tapping it checks that the text box is not empty and then calls
 * pushText. pushText posts the token and the text content. On the OK message it shows the server's
 * result text and closes the screen; on a token error it calls ToosUtils.Relogin; any other
 * message is shown as a toast while the screen stays open.
 */
package cn.obritra.carbaby.activity;

import android.annotation.SuppressLint;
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

@SuppressLint("CutPasteId")
public class CarbayPushTextActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title, com_2;
	private ImageView back;
	private EditText text;
	private String userId;
	private View pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carbay_editintro);
		initView();
	}

	private void initView() {
		userId = getIntent().getStringExtra("userId");
		title = (TextView) findViewById(R.id.title_text);
		back = (ImageView) findViewById(R.id.title_back);
		com_2 = (TextView) findViewById(R.id.title_com);
		text = (EditText) findViewById(R.id.enitintro_text);
		pro = findViewById(R.id.enitintro_pro);
		title.setText(R.string.carbay);
		back.setOnClickListener(this);
		// The extra title-bar view is shown here and relabeled, and both back and this view send
		// their clicks to onClick, which tells them apart by id.
		com_2.setVisibility(View.VISIBLE);
		com_2.setOnClickListener(this);
		com_2.setText("发送");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_com:
			// An empty text box shows a prompt and breaks out early, so no request is sent.
			if (!ToosUtils.isTextNotEmpty(text)) {
				ToastUtils.displayShortToast(this, "请输入要发布的动态");
				break;
			}
			pushText();
			break;
		default:
			break;
		}
	}

	private void pushText() {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("content", ToosUtils.getTextContent(text));
		HttpUtils utils = new HttpUtils();
		// Timeout in milliseconds, so 20 seconds.
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/dynamic/save", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(CarbayPushTextActivity.this);						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pro.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", responseInfo.result,
									112);
							// For ReturnState, result is passed straight to the toast as its text,
							// unlike the list screens, which parse a separate typed state.
							ReturnState returnState = gson.fromJson(responseInfo.result,
									ReturnState.class);
							// The token error is checked before the OK message; the two messages
							// cannot both match, so this order does not change the result.
							if(Constant.TOKEN_ERR.equals(returnState.msg)){
								 ToosUtils.Relogin(CarbayPushTextActivity.this);
							}else if(Constant.RETURN_OK.equals(returnState.msg)){
								ToastUtils.displayShortToast(CarbayPushTextActivity.this, returnState.result);
								// The screen closes only on success. On failure or any other
								// message it stays open with the typed text kept, so the user can
								// send again.
								finish();
							}else {
								ToastUtils.displayShortToast(CarbayPushTextActivity.this, returnState.result);
							}
						} catch (Exception e) {
							// Covers a malformed body or any exception thrown while handling it.
							ToastUtils.displaySendFailureToast(CarbayPushTextActivity.this);
						}
					}
				});

	}

}
