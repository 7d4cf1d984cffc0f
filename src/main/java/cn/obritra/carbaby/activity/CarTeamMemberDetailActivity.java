/*
 * Shows a car team's details and member grid to a member, who can open a member's profile, share
 * the team, switch receiving of group chat messages, clear the chat history or leave the team.
 * onCreate reads the team id and name from the launching intent and wires the views; initView also
 * starts a background refresh of the chat group, which sets the toggle. getTeamInfo then posts a
 * request whose reply fills addEntity and the member list. The handler turns confirmation-dialog
 * choices into a leave request or a history clear, and opens the camera or album for messages 81
 * and 82.
 */
package cn.obritra.carbaby.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.CarTeamAddDetailAdapter;
import cn.obritra.carbaby.dialog.CustomeDialog;
import cn.obritra.carbaby.model.CarTeamAddEntity;
import cn.obritra.carbaby.model.CarTeamAddState;
import cn.obritra.carbaby.model.CarTeamApplyEntity;
import cn.obritra.carbaby.model.CarTeamMebEntity;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ShareUtils;
import cn.obritra.carbaby.utils.TeamUtils;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.MyGridView;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 汽车团队详情成员
 *
 */
@SuppressLint("CutPasteId")
public class CarTeamMemberDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView back, share;
	private MyGridView gridView;
	private TextView title, num,address, del;
	private EditText name,intro;
	private RoundAngleImageView icon;
	private ToggleButton toggleButton;
	private CarTeamAddDetailAdapter adapter;
	private View clear, pro, gv;

	/**
	 * Request codes; only CAMERA_WITH_DATA and CONTENT_WITH_DATA are passed to
	 * startActivityForResult in this class, from handler cases 81 and 82.
	 */
	public final int 
	PHOTO_PICKED_WITH_DATA = 3021,// 相册
	CAMERA_WITH_DATA = 3023,// 相机
	CONTENT_WITH_DATA = 3024,
	ADDRESS_CODE=1115,
	CONSTANT_ADD = 1114;

	private Bitmap bitmap = null;
	private BitmapUtils bitmapUtils;
	private TeamUtils teamUtils;
	/**
	 * Both come from the intent extras "name" and "id"; id serves as the server's carTeamId, the
	 * chat group id and the conversation id cleared by the handler.
	 */
	private String teamName, id;
	/**
	 * Stays null until getTeamInfo succeeds, so share, the message toggle and leave do nothing
	 * before the team has loaded.
	 */
	private CarTeamAddEntity addEntity;
	/**
	 * The same list object is handed to the adapter; members are appended to it and the adapter is
	 * notified, rather than the list being replaced.
	 */
	private List<CarTeamMebEntity> entities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carteam_detail);
		bitmapUtils = new BitmapUtils(this);
		teamUtils = new TeamUtils(this);
		initView();
		// Must follow initView, which sets id and the pro and gv views that the request and its
		// callbacks use.
		getTeamInfo();
	}

	private void initView() {
		Intent intent=getIntent();
		teamName=intent.getStringExtra("name");
		id=intent.getStringExtra("id");
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		share = (ImageView) findViewById(R.id.title_share);
		name = (EditText) findViewById(R.id.carteamdet_name);
		icon = (RoundAngleImageView) findViewById(R.id.carteamdet_icon);
		num = (TextView) findViewById(R.id.carteamdet_num);
		address = (TextView) findViewById(R.id.carteamdet_address);
		intro = (EditText) findViewById(R.id.carteamdet_content);
		gridView = (MyGridView) findViewById(R.id.carteamdet_grid);
		toggleButton = (ToggleButton) findViewById(R.id.carteamdet_toggle);
		clear = findViewById(R.id.carteamdet_clear);
		del = (TextView) findViewById(R.id.carteamdet_del);
		pro = findViewById(R.id.carteamdet_pro);
		gv = findViewById(R.id.gv);

		title.setText(teamName);

		back.setOnClickListener(this);
		share.setOnClickListener(this);
		share.setVisibility(View.VISIBLE);
		clear.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		del.setOnClickListener(this);
		del.setText("退出车队"); 
		entities=new ArrayList<CarTeamMebEntity>();
		adapter=new CarTeamAddDetailAdapter(this, entities);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps entities.get inside the list bounds, so a grid position past the last
				// member opens nothing.
				if(position<entities.size()){
					Intent detailIntent=new Intent(CarTeamMemberDetailActivity.this,NearBayDetailActivity.class);
					detailIntent.putExtra("id", entities.get(position).userId);
					detailIntent.putExtra("name", entities.get(position).nickname);
					startActivity(detailIntent);
				}
			}
		});
		// Runs on its own thread, so the toggle may be set before or after the team info arrives.
		updateGroup(id);
	}
	

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 40:
				int position=msg.arg1;
				// The dialogs are created with -1 for leaving and -2 for clearing history; this
				// branch reads that code back from arg1.
				if(position==-1){
					delTeamMember();
				}else if(position==-2){
					//清除聊天记录
					EMChatManager.getInstance().clearConversation(id);
					ToastUtils.displayShortToast(CarTeamMemberDetailActivity.this, "清除聊天记录成功！");
				}
				break;
			case 81:
				// Cases 81 and 82 launch the camera or a content picker for images; their results
				// come back under the matching request codes.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, CAMERA_WITH_DATA);
				break;
			case 82:
				Intent openAlbumIntent = new Intent();
				openAlbumIntent.setType("image/*");
				openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(openAlbumIntent, CONTENT_WITH_DATA);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_share:
			if(addEntity!=null){
				ShareUtils.Share(this, "我在汽车宝贝创建了"+addEntity.name+"车队，你也来加入吧。", addEntity.icon, ShareDataTool.getTeamShare(this), 1, null,null);
			}
			break;
		case R.id.carteamdet_toggle:
			if(addEntity!=null){
				// 开关表示“接收车队消息”：关掉时屏蔽，打开时取消屏蔽
				if(!toggleButton.isChecked()){
					try {
						EMGroupManager.getInstance().blockGroupMessage(addEntity.id);
					} catch (EaseMobException e) {
						e.printStackTrace();
						// Flips the button back so it matches the block state that actually
						// applies after the SDK call failed.
						toggleButton.toggle();
					}
				}else{
					try {
						EMGroupManager.getInstance().unblockGroupMessage(addEntity.id);
					} catch (EaseMobException e) {
						e.printStackTrace();
						toggleButton.toggle();
					}
				}
			}
			break;
		case R.id.carteamdet_clear:
			// Needs no loaded team, because the conversation is cleared by the id from the intent.
			new CustomeDialog(this, handler, "确定清空此车队的聊天记录吗？",-2,-2);
			break;
		case R.id.carteamdet_del:
			// Guarded because delTeamMember reads addEntity.userId and would fail while addEntity
			// is null.
			if(addEntity!=null)
				new CustomeDialog(this, handler, "确定退出车队？",-1,-1);
			break;

		default:
			break;
		}
	}

	private void getTeamInfo() {
		RequestParams rp=new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("carTeamId", id);
		HttpUtils utils = new HttpUtils();
		// Timeout of 20000 ms, i.e. 20 seconds.
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carTeamInfo/getCarTeamMember",rp, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// Shows the progress view and hides the grid until the reply arrives; on failure
				// both stay hidden.
				pro.setVisibility(View.VISIBLE);
				gv.setVisibility(View.GONE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				pro.setVisibility(View.GONE);
				gv.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(CarTeamMemberDetailActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				try {
					gv.setVisibility(View.VISIBLE);
					Gson gson = new Gson();
					LogManager.LogShow("----", responseInfo.result, 112);
					// The reply is parsed twice: first as ReturnAllState only to read msg, then as
					// CarTeamAddState for the team payload when msg is RETURN_OK.
					ReturnAllState allState = gson.fromJson(
							responseInfo.result, ReturnAllState.class);
					if (Constant.RETURN_OK.equals(allState.msg)) {
						CarTeamAddState addState=gson.fromJson(responseInfo.result, CarTeamAddState.class);
						addEntity=addState.result;
						name.setText(addEntity.name);
						// For example, 5 entries in memberVos show as "(5人)".
						num.setText("("+addState.result.memberVos.size()+"人)");
						address.setText(addState.result.address);
						intro.setText("介绍："+addState.result.intro);
						bitmapUtils.display(icon, addState.result.icon);
						// Appends rather than clears; this request is sent once from onCreate, so
						// the list starts empty.
						for(int i=0;i<addState.result.memberVos.size();i++){
							entities.add(addState.result.memberVos.get(i));
						}
						adapter.notifyDataSetChanged();
					} else if (Constant.TOKEN_ERR.equals(allState.msg)) {
						// TOKEN_ERR means the session token was rejected; any other msg shows
						// result as a toast.
						ToosUtils.Relogin(CarTeamMemberDetailActivity.this);
					} else {
						ToastUtils.displayShortToast(CarTeamMemberDetailActivity.this, String.valueOf(allState.result));
					}
				} catch (Exception e) {
					// Any parse or null error, such as a missing memberVos, ends here with a
					// send-failure toast.
					e.printStackTrace();
					ToastUtils.displaySendFailureToast(CarTeamMemberDetailActivity.this);
				}
			}
		});
	}
	
	private void delTeamMember(){
		RequestParams rp=new RequestParams();
		Gson gson=new Gson();
		// Built from the signed-in user's id, the team id, null, and the userId of the loaded
		// team, then sent as JSON in the "json" field.
		CarTeamApplyEntity applyEntity=new CarTeamApplyEntity(ShareDataTool.getInfoClass(this).userId,id,null,addEntity.userId);
		rp.addBodyParameter("json", gson.toJson(applyEntity));
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carTeamInfo/delCarTeamMember",rp, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(CarTeamMemberDetailActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson = new Gson();
					LogManager.LogShow("----", responseInfo.result, 112);
					ReturnAllState allState = gson.fromJson(
							responseInfo.result, ReturnAllState.class);
					if (Constant.RETURN_OK.equals(allState.msg)) {
						ToastUtils.displayShortToast(CarTeamMemberDetailActivity.this, String.valueOf(allState.result));
						// After the server confirms, the team is removed through TeamUtils and the
						// screen closes; on other replies the user stays on this screen.
						teamUtils.delTeamdById(id);
						finish();
					} else if (Constant.TOKEN_ERR.equals(allState.msg)) {
						ToosUtils.Relogin(CarTeamMemberDetailActivity.this);
					} else {
						ToastUtils.displayShortToast(CarTeamMemberDetailActivity.this, String.valueOf(allState.result));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.displaySendFailureToast(CarTeamMemberDetailActivity.this);
				}
			}
		});
	}
	
	
	/**
	 * Fetches the group from the chat server, stores it locally, reads the local copy back and
	 * sets the toggle on the UI thread: blocked unchecks it, otherwise it is checked. Any
	 * exception is swallowed, leaving the toggle in its layout state.
	 */
	protected void updateGroup(final String id) {
		  new Thread(new Runnable() {
		   public void run() {
		    try {
		     EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(id);
		     // 更新本地数据
		     EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
		     final EMGroup emGroup = EMGroupManager.getInstance().getGroup(id);
		     // Widgets may only be changed on the UI thread, so the result is posted there from
		     // the worker thread.
		     runOnUiThread(new Runnable() {
		      public void run() {
		       // 更新界面
		       System.out.println("group msg is blocked:" + emGroup.getMsgBlocked());
		       if(emGroup.getMsgBlocked()){
		        toggleButton.setChecked(false);
		       }else{
		        toggleButton.setChecked(true);
		       }
		      }
		     });
		    } catch (Exception e) {
		    }
		   }
		  }).start();
		 }
}
