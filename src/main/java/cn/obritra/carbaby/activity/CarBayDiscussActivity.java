/*
 * Shows the comments on one post passed in as the "entity" extra, and lets users add comments,
 * reply to them and delete them through the xUtils HTTP client. getDiscuss loads the comments into
 * entities, which the adapter shares by reference, so each callback changes that list and then
 * calls notifyDataSetChanged. The adapter reports row actions through the handler: one message
 * picks a row to reply to and opens the input bar, another chooses between deleting a comment and
 * deleting its reply. replyPosition carries the chosen row from the handler to the send button and
 * is reset to -1 after a delete. Whether the input bar shows at first depends on whether the
 * signed-in user owns the post.
 */
package cn.obritra.carbaby.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.CarBayDiscussAdapter;
import cn.obritra.carbaby.easemob.chat.widget.PasteEditText;
import cn.obritra.carbaby.model.CarbayAllEntity;
import cn.obritra.carbaby.model.DiscussEntity;
import cn.obritra.carbaby.model.DiscussState;
import cn.obritra.carbaby.model.Info;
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
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表
 *
 *
 */
public class CarBayDiscussActivity extends BaseActivity implements View.OnClickListener {
	private CarBayDiscussAdapter adapter;
	private TextView title;
	private ImageView back;
	private ListView listView;
	/**
	 * The post being discussed; its id is sent as dynamicId, and its userId decides the send path
	 * and whether the input bar shows.
	 */
	private CarbayAllEntity allEntity;
	private android.text.ClipboardManager clipboard;
	private Button send;
	private PasteEditText mEditTextContent;
	private InputMethodManager manager;
	private LinearLayout edittext_layout;
	private View pro,linlin;
	private Info info;
	/**
	 * The same list instance is handed to the adapter in initView, so adds, removals and field
	 * edits here appear after notifyDataSetChanged.
	 */
	private List<DiscussEntity> entities;
	/**
	 * Index into entities of the comment being replied to; -1 means no row is chosen, which puts
	 * send on the top-level comment path.
	 */
	private int replyPosition=-1;
	private ImageView divider;
	/**
	 * Created on the UI thread, so messages from the adapter are handled there and may touch views
	 * directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 is the row index; storing it before the keyboard opens means the next send
			// replies to that row.
			case 555:
				replyPosition = msg.arg1;
				LogManager.LogShow("----", "position" + replyPosition,112);
				setModeKeyboard();
				break;
			case 40:
				int position =msg.arg1;
				// An arg2 of -1 deletes the whole comment by its commentId; any other value
				// deletes only the reply attached to the row at arg1.
				if(msg.arg2==-1){
					delDiscuss(allEntity.id,entities.get(position).commentId);
				}else{
					delReply(position);
				}
				
				
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carbay_discuss);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Must be read before initView, which passes it to the adapter and compares its userId
		// with the signed-in user.
		allEntity = (CarbayAllEntity) getIntent().getSerializableExtra("entity");
		info= ShareDataTool.getInfoClass(this);
		clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Keeps the keyboard closed on entry; it opens only through setModeKeyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 隐藏软键盘
		initView();
		getDiscuss();
		
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		back = (ImageView) findViewById(R.id.title_back);
		listView = (ListView) findViewById(R.id.cardiscuss_list);
		pro = findViewById(R.id.cardiscuss_pro);
		mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		edittext_layout = (LinearLayout) findViewById(R.id.discuss_lin);
		linlin  = findViewById(R.id.discuss_linlin);
		divider  = (ImageView) findViewById(R.id.divider);
		send = (Button) findViewById(R.id.et_send);
		entities = new ArrayList<DiscussEntity>();
		adapter = new CarBayDiscussAdapter(CarBayDiscussActivity.this, handler, allEntity,entities);
		listView.setAdapter(adapter);

		edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
		title.setText(R.string.carbay);
		back.setOnClickListener(this);
		send.setOnClickListener(this);

		// 监听文字框
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
				} else {
					edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
				}

			}
		});
		mEditTextContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);

			}
		});
		// The post owner starts with the bar hidden and gets it only once a row is chosen for a
		// reply; other users see it at once.
		if(info.userId.equals(allEntity.userId)){
			linlin.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}else{
			linlin.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.et_send:
			if(!ToosUtils.isTextNotEmpty(mEditTextContent)){
				ToastUtils.displayShortToast(this, "请输入评论的内容");
				return;
			}
			// Two cases post a request: a non-owner with no row chosen adds a top-level comment
			// (parentId "-1") addressed to the post owner, and the owner with a row chosen replies
			// to that comment, addressed to its author. Other combinations send nothing. For
			// example, if the owner taps reply on row 2, replyPosition is 2 and the request
			// carries entities.get(2).commentId as parentId.
			if(replyPosition==-1&&!(ShareDataTool.getInfoClass(this).userId.equals(allEntity.userId))){
				saveDiscuss("-1",allEntity.id,allEntity.userId,ToosUtils.getTextContent(mEditTextContent));
			}
			if(replyPosition!=-1&&(ShareDataTool.getInfoClass(this).userId.equals(allEntity.userId))){
				saveDiscuss(entities.get(replyPosition).commentId,allEntity.id,entities.get(replyPosition).commentUserId,ToosUtils.getTextContent(mEditTextContent));
			}
			break;
		case R.id.title_back:
			finish();
			break;
		}




	}


	/**
	 * 滚动到列表底部
	 * 
	 * @param view
	 */
	public void editClick(View view) {

		// Selecting index getCount() - 1 scrolls the list to its last row.
		listView.setSelection(listView.getCount() - 1);

	}

	/**
	 * Shows the input bar and divider, focuses the text box and asks the input method to show the
	 * keyboard; reached through the handler when the adapter picks a row to reply to.
	 */
	public void setModeKeyboard() {
		// 显示输入栏

		edittext_layout.setVisibility(View.VISIBLE);
		mEditTextContent.requestFocus();
		linlin.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
		
		mEditTextContent.setFocusable(true);

		mEditTextContent.setFocusableInTouchMode(true);

		// 显示软键盘

		InputMethodManager inputManager =

		(InputMethodManager) mEditTextContent.getContext().getSystemService(

		Context.INPUT_METHOD_SERVICE);

		inputManager.showSoftInput(mEditTextContent, 0);

	}
	
	/**
	 * 拉取评论信息
	 */
	private void getDiscuss(){
		RequestParams rp =new RequestParams();
		// The stored token is sent as sign with each request; a TOKEN_ERR reply sends the user to
		// log in again.
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("dynamicId", allEntity.id);
		HttpUtils utils =new HttpUtils();
		// The timeout is 20000 ms, so a request that takes longer than 20 seconds ends in
		// onFailure.
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/comment/findComment", rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(CarBayDiscussActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson =new Gson();
					LogManager.LogShow("----", responseInfo.result, 112);
					// Parsed first as the generic ReturnAllState only to read msg and to test
					// whether result is empty; the typed list comes from the second parse below.
					ReturnAllState state =gson.fromJson(responseInfo.result, ReturnAllState.class);
					if(Constant.RETURN_OK.equals(state.msg)){
						if(state.result==null||!ToosUtils.isStringNotEmpty(String.valueOf(state.result))){
						}else{
							// The same JSON is parsed again as DiscussState to get result as a
							// list; its items are appended after any already in entities.
							DiscussState discussState = gson.fromJson(responseInfo.result, DiscussState.class);
							for (int i = 0; i < discussState.result.size(); i++) {
								entities.add(discussState.result.get(i));
							}
							adapter.notifyDataSetChanged();
						}
					}else if(Constant.TOKEN_ERR.equals(state.msg)){
						ToosUtils.Relogin(CarBayDiscussActivity.this);
					}else{
						ToastUtils.displayShortToast(CarBayDiscussActivity.this, String.valueOf(state.result));
					}
				} catch (Exception e) {
					// Any parse or list error ends in the send-failure toast instead of reaching
					// the caller.
					ToastUtils.displaySendFailureToast(CarBayDiscussActivity.this);
				}
			}
		});
		
	}
	/**
	 * Set in onCreate and used by saveDiscuss to hide the keyboard after a successful send.
	 */
	InputMethodManager imm ;
	/**
	 * 保存评论信息
	 */
	private void saveDiscuss(final String parentId,String dynamicId,String byCommentUserId,final String content){
		RequestParams rp =new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("dynamicId", dynamicId);
		rp.addBodyParameter("parentId", parentId);
		rp.addBodyParameter("byCommentUserId", byCommentUserId);
		rp.addBodyParameter("content", content);
		HttpUtils utils =new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/comment/saveComment", rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(CarBayDiscussActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson =new Gson();
					LogManager.LogShow("----", responseInfo.result, 112);
					ReturnState state =gson.fromJson(responseInfo.result, ReturnState.class);
					if(Constant.RETURN_OK.equals(state.msg)){
						mEditTextContent.setText("");
						
						imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), imm.HIDE_NOT_ALWAYS);
						// For a reply, the id returned in result and the content are written onto
						// the parent comment, so the row shows the reply without a reload; the
						// input bar is then hidden again, matching the owner's starting view.
						if(!"-1".equals(parentId)){
							for (int i = 0; i < entities.size(); i++) {
								if(parentId.equals(entities.get(i).commentId)){
									entities.get(i).replyId=state.result;
									entities.get(i).replyCreateDate=null;
									entities.get(i).replyContent=content;
								}
							}
							linlin.setVisibility(View.GONE);
							divider.setVisibility(View.GONE);
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0); //强制隐藏键盘
							
						}else{
							// For a new top-level comment, the entity is built from the returned
							// id, the current user as author and the post owner as addressee, then
							// placed at index 0 so it shows first.
							DiscussEntity entity =new DiscussEntity(state.result, info.userId, allEntity.userId, content, null, null, null, null,info.icon,info.nickname);
							entities.add(0, entity);
						}
						adapter.notifyDataSetChanged();
						ToastUtils.displayShortToast(CarBayDiscussActivity.this, "操作成功");
					}else if(Constant.TOKEN_ERR.equals(state.msg)){
						ToosUtils.Relogin(CarBayDiscussActivity.this);
					}else{
						ToastUtils.displayShortToast(CarBayDiscussActivity.this, String.valueOf(state.result));
					}
				} catch (Exception e) {
					ToastUtils.displaySendFailureToast(CarBayDiscussActivity.this);
				}
			}
		});
		
	}
	
	/**
	 * 删除评论信息
	 */
	private void delDiscuss(String dynamicId,final String commentId){
		RequestParams rp =new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("dynamicId", dynamicId);
		rp.addBodyParameter("commentId", commentId);
		HttpUtils utils =new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/comment/deleteComment", rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(CarBayDiscussActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson =new Gson();
					LogManager.LogShow("----", responseInfo.result, 112);
					ReturnState state =gson.fromJson(responseInfo.result, ReturnState.class);
					if(Constant.RETURN_OK.equals(state.msg)){
						// Matches on commentId rather than on the clicked position.
						for (int i = 0; i < entities.size(); i++) {
							if(commentId.equals(entities.get(i).commentId)){
								entities.remove(i);
							}
						}
						// Clears the row choice, since indices may have shifted after the removal.
						replyPosition = -1;
						adapter.notifyDataSetChanged();
						ToastUtils.displayShortToast(CarBayDiscussActivity.this, "操作成功");
					}else if(Constant.TOKEN_ERR.equals(state.msg)){
						ToosUtils.Relogin(CarBayDiscussActivity.this);
					}else{
						ToastUtils.displayShortToast(CarBayDiscussActivity.this, String.valueOf(state.result));
					}
				} catch (Exception e) {
					ToastUtils.displaySendFailureToast(CarBayDiscussActivity.this);
				}
			}
		});
		
	}
	private void delReply(int posit){
		RequestParams rp =new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		// The reply's own id, replyId, is sent in the commentId field; the comment row itself
		// stays.
		rp.addBodyParameter("commentId", entities.get(posit).replyId);
		HttpUtils utils =new HttpUtils();
		utils.configTimeout(20000);
		// Copied into a final local so the anonymous callback can use it when the response
		// arrives.
		final int position =posit;
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/comment/deleteReply", rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(CarBayDiscussActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson =new Gson();
					LogManager.LogShow("----", responseInfo.result, 112);
					ReturnState state =gson.fromJson(responseInfo.result, ReturnState.class);
					if(Constant.RETURN_OK.equals(state.msg)){
								// Only the reply fields are cleared; the comment at this position
								// stays in the list.
								entities.get(position).replyContent=null;
								entities.get(position).replyCreateDate=null;
								entities.get(position).replyId=null;
						replyPosition = -1;
						adapter.notifyDataSetChanged();
						// On success the server's result text is shown as the toast, where the
						// other calls show a fixed message.
						ToastUtils.displayShortToast(CarBayDiscussActivity.this, state.result);
					}else if(Constant.TOKEN_ERR.equals(state.msg)){
						ToosUtils.Relogin(CarBayDiscussActivity.this);
					}else{
						ToastUtils.displayShortToast(CarBayDiscussActivity.this, String.valueOf(state.result));
					}
				} catch (Exception e) {
					ToastUtils.displaySendFailureToast(CarBayDiscussActivity.this);
				}
			}
		});
	}
}
