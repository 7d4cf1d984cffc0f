/*
 * Shows a car team's details to its captain and lets them edit the name, intro, icon and address,
 * invite or remove members, mute team chat, clear chat history, share the team or dissolve it.
 * onCreate wires the views, then getTeamInfo posts to the server and fills addEntity and the
 * member list entities, which later actions read; several actions check addEntity and do nothing
 * until it has loaded. Confirmation dialogs and the photo dialog report back through handler,
 * while picked photos, addresses and invitees return through onActivityResult, routed by the
 * request-code fields. Each server call sends the stored token as sign and branches on the reply's
 * msg: success, token error leading to relogin, or a toast of the result.
 */
package cn.obritra.carbaby.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import cn.obritra.carbaby.adapter.CarTeamCreate2Adapter;
import cn.obritra.carbaby.dialog.CustomeDialog;
import cn.obritra.carbaby.dialog.PhotoDialog;
import cn.obritra.carbaby.model.CarTeamAddEntity;
import cn.obritra.carbaby.model.CarTeamAddState;
import cn.obritra.carbaby.model.CarTeamApplyEntity;
import cn.obritra.carbaby.model.CarTeamMebEntity;
import cn.obritra.carbaby.model.LocaEntity;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.model.TeamDB;
import cn.obritra.carbaby.model.TeanApplyEntity;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class CarTeamLeadDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	private TextView com_2, title,num, del,address;
	/**
	 * Both come from the launching intent; id is the team id used for the server calls, clearing
	 * the chat and deleting the local team record.
	 */
	private String teamName, id;
	private RoundAngleImageView icon;
	private EditText name, intro;
	private MyGridView gridView;
	/**
	 * Launch flag from the intent, 0 when absent; -1 makes getTeamInfo offer to share the team
	 * once it has loaded.
	 */
	private int flag;
	/**
	 * Members shown in the grid, kept index-aligned with addEntity.memberVos: loading copies every
	 * member, removal deletes the same index from both lists, and invites append to both, so a
	 * grid position is also a memberVos index. Index 0 is treated as the captain.
	 */
	private List<CarTeamMebEntity> entities;
	private ToggleButton toggleButton;
	private View clear,pro;
	private ImageView share;
	/**
	 * Team data from the server; null until getTeamInfo succeeds. Edits and a picked address are
	 * written into it, and setTeamInfo sends it whole as JSON.
	 */
	private CarTeamAddEntity addEntity;
	private CarTeamCreate2Adapter adapter;
	private TeamUtils teamUtils;
	private File tempFile;
	private BitmapUtils bitmapUtils;
	/* 裁剪后返回的照片 */  
	public final int PHOTO_PICKED_WITH_DATA = 3021;
	/* 拍照的照片存储位置 */  
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/* 照相 */
	public final int CAMERA_WITH_DATA = 3023;
	/* 从相册中选择 */
	public final int CONTENT_WITH_DATA = 3024;

	/**
	 * Request codes for the address picker and the member picker; every request code in this class
	 * has a different value, so onActivityResult can route a result by value alone.
	 */
	public final int ADDRESS_CODE=1115;
	/**
	 * Container of the member grid, hidden while the team loads and on failure, shown once a reply
	 * arrives.
	 */
	private View gv;
	public final int CONSTANT_ADD=1114;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carteam_detail);
		bitmapUtils=new BitmapUtils(this);
		teamUtils=new TeamUtils(this);
		// initView must run first: getTeamInfo reads id, and its callbacks use pro, gv, the
		// adapter and the text views set up there.
		initView();
		getTeamInfo();
	}

	private void initView() {
		Intent intent = getIntent();
		teamName = intent.getStringExtra("name");
		id = intent.getStringExtra("id");
		flag=intent.getIntExtra("flag", 0);
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		com_2 = (TextView) findViewById(R.id.title_com);
		name= (EditText) findViewById(R.id.carteamdet_name);
		icon = (RoundAngleImageView) findViewById(R.id.carteamdet_icon);
		num= (TextView) findViewById(R.id.carteamdet_num);
		address=(TextView) findViewById(R.id.carteamdet_address);
		intro = (EditText) findViewById(R.id.carteamdet_content);
		gridView = (MyGridView) findViewById(R.id.carteamdet_grid);
		toggleButton = (ToggleButton) findViewById(R.id.carteamdet_toggle);
		share = (ImageView) findViewById(R.id.title_editshare);
		clear = findViewById(R.id.carteamdet_clear);
		del=(TextView) findViewById(R.id.carteamdet_del);
		pro=findViewById(R.id.carteamdet_pro);
		gv=findViewById(R.id.gv);
		title.setText(teamName);
		back.setOnClickListener(this);
		com_2.setOnClickListener(this);
		com_2.setVisibility(View.VISIBLE);
		share.setVisibility(View.VISIBLE);
		icon.setOnClickListener(this);
		address.setOnClickListener(this);
		share.setOnClickListener(this);
		clear.setOnClickListener(this);

		del.setOnClickListener(this);
		toggleButton.setOnClickListener(this);

		entities=new ArrayList<CarTeamMebEntity>();

		adapter=new CarTeamCreate2Adapter(this, entities);
		gridView.setAdapter(adapter);
		// The label doubles as the mode flag: the title_com click compares its text with 编辑 to
		// choose between entering edit mode and saving.
		com_2.setText("编辑");

		// Syncs the mute toggle from the intent's team id right away; getTeamInfo repeats this
		// with the server's id once the team has loaded.
		updateGroup(id);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions below entities.size() are members and open their detail page; any
				// later cell opens the member picker with flag 2, whose result arrives under
				// CONSTANT_ADD.
				if(position<entities.size())
				{
					Intent intent=new Intent(CarTeamLeadDetailActivity.this, NearBayDetailActivity.class);
					intent.putExtra("id", entities.get(position).userId);
					intent.putExtra("name", entities.get(position).nickname);
					startActivity(intent);
				}
				else
				{
					Intent addMemberIntent=new Intent(CarTeamLeadDetailActivity.this, AddTeamConstantActivity.class);
					addMemberIntent.putExtra("flag", 2);
					startActivityForResult(addMemberIntent, CONSTANT_ADD);
				}
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only member cells react. Position 0 is the captain and is never offered for
				// removal; the dialog gets the member position, and handler case 40 treats any
				// arg1 other than -1, -2 and -100 as a member index to delete.
				if(position<entities.size()){
					if(position!=0)
						new CustomeDialog(CarTeamLeadDetailActivity.this, handler, "是否删除此队员？", position, -1);
				}
				// Returning true marks the long press as consumed, so no item click is delivered
				// for it.
				return true;
			}
		});	

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carteamdet_icon:
			new PhotoDialog(this, handler);
			break;
		case R.id.carteamdet_address:
			Intent intent=new Intent(CarTeamLeadDetailActivity.this, TeamAddreMainActivity.class);
			intent.putExtra("flag", 2);
			startActivityForResult(intent, ADDRESS_CODE);
			break;
		case R.id.carteamdet_toggle:
			// Checked means team messages are received. The click has already flipped the switch,
			// so unchecked means block and checked means unblock; if the call throws, toggle()
			// flips it back so the switch still matches the group's state.
			if(addEntity!=null)
			{
				// 开关表示“接收车队消息”：关掉时屏蔽，打开时取消屏蔽
				if (!toggleButton.isChecked()) {
					try {
						EMGroupManager.getInstance().blockGroupMessage(addEntity.id);

					} catch (EaseMobException e) {
						e.printStackTrace();
						toggleButton.toggle();
					}
				}
				else
					try {
						EMGroupManager.getInstance().unblockGroupMessage(addEntity.id);
					} catch (EaseMobException e) {
						e.printStackTrace();
						toggleButton.toggle();
					}
			}
			break;
		case R.id.carteamdet_clear:
			// -2 is the branch in handler case 40 that clears the local conversation stored under
			// id.
			new CustomeDialog(this, handler, "确定清空此车队的聊天记录吗？", -2, -2);
			break;
		case R.id.carteamdet_del:
			// -1 is the branch in handler case 40 that calls delTeam, which needs addEntity for
			// the captain id.
			if(addEntity!=null)
				new CustomeDialog(this, handler, "确定解散车队？", -1, -1);
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_com:
			// Entering edit mode needs no data; saving needs the loaded addEntity, so before the
			// team loads a click on 保存 does nothing.
			if("编辑".equals(ToosUtils.getTextContent(com_2)))
				setEditMode(true);
			else if(addEntity!=null)
				setTeamInfo();
			break;
		case R.id.title_editshare:
			if(addEntity!=null)
				ShareUtils.Share(this, "我在汽车宝贝创建了" + addEntity.name + "车队，你也来加入吧。", 
						addEntity.icon, ShareDataTool.getTeamShare(this),1, null, null);
			break;

		default:
			break;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns here, so the branches below only see results the user
		// completed.
		if (resultCode == RESULT_CANCELED) {
			/* 选择文件取消 */
			return;
		}
		// Invitees from the member picker; skipped until the team has loaded, because
		// addTeamMember reads addEntity.
		if(requestCode==CONSTANT_ADD&&resultCode==RESULT_OK&&addEntity!=null)
		{
			List<CarTeamMebEntity> mebEntities= (List<CarTeamMebEntity>) data.getSerializableExtra("entity");
			addTeamMember(mebEntities);
		}
		if(requestCode==ADDRESS_CODE&&resultCode==RESULT_OK&&addEntity!=null)
		{
			// The picked location only updates addEntity and the label here; it reaches the server
			// when the team is next saved.
			LocaEntity entity=(LocaEntity) data.getSerializableExtra("entity");
			address.setText(entity.address);
			addEntity.address=entity.address;
			addEntity.latitude=entity.latitude;
			addEntity.longitude=entity.longitude;
			addEntity.province=entity.province;
			addEntity.city=entity.city;
		}
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			// crop asked for return-data, so the cropped image arrives as the "data" extra; it is
			// kept in bitmap and uploaded on the next save.
			bitmap = data.getParcelableExtra("data");
			if(bitmap!=null)
				icon.setImageBitmap(bitmap);
			break;
		case CAMERA_WITH_DATA:
			if(ToosUtils.hasSdcard())
			{
				// The camera wrote to this same external-storage file through EXTRA_OUTPUT in
				// handler case 81, so both places must build the same path.
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				// 照相后进行裁剪
				crop(Uri.fromFile(tempFile));
			}
			else
			{
				ToastUtils.displayShortToast(this, "未找到存储卡，无法存储照片！");
			}
			break;
		case CONTENT_WITH_DATA:
			// For a gallery pick the chosen image's Uri is sent straight to crop.
			if(data!=null)
			{
				Uri uri = data.getData();
				// 从相册中选择了照片
				crop(uri);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Launches the crop action for a square image (aspect 1:1) of 250 by 250 pixels in JPEG and
	 * asks for the bitmap back inline; the result comes back as PHOTO_PICKED_WITH_DATA.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * Switches between viewing and editing: the label becomes 保存 or 编辑, the text fields get the
	 * edit background or a transparent one, and name, intro, icon, address and the grid are
	 * enabled only while editing.
	 */
	private void setEditMode(boolean editable) {
		if(editable)
		{
			com_2.setText("保存");
			name.setBackgroundResource(R.drawable.name_bg);
			intro.setBackgroundResource(R.drawable.name_bg);
		} 
		else
		{
			com_2.setText("编辑");
			name.setBackgroundColor(getResources().getColor(R.color.transparent));
			intro.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		name.setEnabled(editable);
		intro.setEnabled(editable);
		icon.setEnabled(editable);
		address.setEnabled(editable);
		gridView.setEnabled(editable);
	}

	//获取车队信息
	private void getTeamInfo() {
		// Loads the team and its members by the intent's team id; on success it fills addEntity,
		// the header views and entities.
		RequestParams rp=new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("carTeamId", id);
		HttpUtils utils=new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carTeamInfo/getCarTeamMember",rp,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// Shows the spinner and hides the grid until a reply or failure arrives.
				pro.setVisibility(View.VISIBLE);
				gv.setVisibility(View.GONE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				gv.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(CarTeamLeadDetailActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				try {
					gv.setVisibility(View.VISIBLE);
					Gson gson=new Gson();
					LogManager.LogShow("----", responseInfo.result, 112);
					// The reply is parsed first as ReturnAllState to read msg, and parsed again as
					// CarTeamAddState only when msg equals the success value.
					ReturnAllState allState=gson.fromJson(responseInfo.result, ReturnAllState.class);
					if(Constant.RETURN_OK.equals(allState.msg))
					{
						CarTeamAddState addState=gson.fromJson(responseInfo.result, CarTeamAddState.class);
						addEntity=addState.result;
						name.setText(addEntity.name);
						num.setText("("+addState.result.memberVos.size()+"人)");
						address.setText(addState.result.address);
						// The intro is shown with the 介绍： prefix, which setTeamInfo strips again
						// before saving.
						intro.setText("介绍："+addState.result.intro);
						bitmapUtils.display(icon, addState.result.icon);
						// Appends to entities, which is still empty here because getTeamInfo is
						// only called from onCreate.
						for(int i=0;i<addState.result.memberVos.size();i++)
						{
							entities.add(addState.result.memberVos.get(i));
						}
						adapter.notifyDataSetChanged();
						// With the server's team id, updateGroup re-reads the mute state; after
						// this, flag -1 asks through the dialog whether to share, using code -100.
						updateGroup(addEntity.id);
						
						//刚创建的车队，询问是否分享
						if(flag==-1)
							new CustomeDialog(CarTeamLeadDetailActivity.this, handler, "车队创建完毕，是否要分享此车队", -100, -100);
					}
					else if(Constant.TOKEN_ERR.equals(allState.msg))
						ToosUtils.Relogin(CarTeamLeadDetailActivity.this);
					else{
						ToastUtils.displayShortToast(CarTeamLeadDetailActivity.this,String.valueOf(allState.result));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A malformed reply or a missing field lands here and shows the send-failure
					// toast.
					ToastUtils.displaySendFailureToast(CarTeamLeadDetailActivity.this);
				}
			}
		});
	}

	///保存车队资料
	private void setTeamInfo() {
		// Validates and saves the edits. Example: intro 介绍：自驾 is sent as 自驾; intro exactly 介绍： is
		// rejected as empty; text without the prefix is sent as typed.
		String newName = ToosUtils.getTextContent(name);
		String newIntro = ToosUtils.getTextContent(intro);
		if (!ToosUtils.isStringNotEmpty(newName))
			ToastUtils.displayShortToast(this,"车队名称不能为空");
		else if (!ToosUtils.isStringNotEmpty(newIntro))
			ToastUtils.displayShortToast(this,"车队介绍不能为空");
		else if("介绍：".equals(newIntro))
			ToastUtils.displayShortToast(this,"车队介绍不能为空");
		else
		{
			if(newIntro.startsWith("介绍："))
				newIntro=newIntro.substring(3);
			// Edits are written into addEntity before the request, so it holds them even if the
			// save fails.
			addEntity.name=newName;
			addEntity.intro=newIntro;
			Gson gson=new Gson();
			RequestParams rp=new RequestParams();
			rp.addBodyParameter("sign", ShareDataTool.getToken(this));
			rp.addBodyParameter("carTeamInfoVoStr", gson.toJson(addEntity));
			// A new icon is attached only when a cropped photo exists and external storage is
			// present; the file is named by the current time in milliseconds with .png. Without
			// both, the update goes out without an icon file.
			if(bitmap!=null)
			{
				String fileName=String.valueOf(System.currentTimeMillis())+".png";//保存图片的名字
				if (ToosUtils.hasSdcard()) 
				{
					File file=ToosUtils.saveImage2SD(Environment.getExternalStorageDirectory()+"/carbayphoto/"+fileName, bitmap);
					rp.addBodyParameter("Icon", file);
				}
			}
			HttpUtils utils=new HttpUtils();
			utils.configTimeout(20000);
			utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carTeam/updateCarTeam", rp,new RequestCallBack<String>() {

				@Override
				public void onStart() {
					pro.setVisibility(View.VISIBLE);
					super.onStart();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					pro.setVisibility(View.GONE);
					ToastUtils.displayFailureToast(CarTeamLeadDetailActivity.this);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					pro.setVisibility(View.GONE);
					try {
						Gson gson=new Gson();
						LogManager.LogShow("----", responseInfo.result, 112);
						ReturnAllState allState=gson.fromJson(responseInfo.result, ReturnAllState.class);
						if(Constant.RETURN_OK.equals(allState.msg))
						{
							ToastUtils.displayShortToast(CarTeamLeadDetailActivity.this,String.valueOf(allState.result));
							
							// After a successful save, the local team record takes the icon, name,
							// province, city and address from addEntity, then the screen leaves
							// edit mode.
							TeamDB teamDB=teamUtils.findTeamById(addEntity.id);
							teamDB.icon=addEntity.icon;
							teamDB.name=addEntity.name;
							teamDB.province=addEntity.province;
							teamDB.city=addEntity.city;
							teamDB.address=addEntity.address;
							teamUtils.updateTeam(teamDB);
							setEditMode(false);
						}
						else if(Constant.TOKEN_ERR.equals(allState.msg))
							ToosUtils.Relogin(CarTeamLeadDetailActivity.this);
						else{
							ToastUtils.displayShortToast(CarTeamLeadDetailActivity.this,String.valueOf(allState.result));
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.displaySendFailureToast(CarTeamLeadDetailActivity.this);
					}
				}
			});
		}
	}

	/**
	 * Latest cropped photo, null until one is picked; setTeamInfo uploads it whenever it is not
	 * null.
	 */
	private Bitmap bitmap=null;

	/**
	 * Receives the dialog callbacks: what 40 is a confirmation keyed by arg1, 81 starts the camera
	 * and 82 opens the gallery. It is created while the activity is built, so it handles messages
	 * on that thread's looper.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			//确认对话框的回调
			case 40:
				int position=msg.arg1;
				if(position==-1)
				{
					delTeam();
				}
				else if(position==-2)
				{
					// Clears the local chat history stored under the team id; nothing is sent to
					// the server.
					EMChatManager.getInstance().clearConversation(id);
					ToastUtils.displayShortToast(CarTeamLeadDetailActivity.this, "清除聊天记录成功！");
				}
				else if(position==-100)
				{
					if(addEntity!=null)
						ShareUtils.Share(CarTeamLeadDetailActivity.this, "我在汽车宝贝创建了" + addEntity.name + "车队，你也来加入吧。", 
								addEntity.icon, ShareDataTool.getTeamShare(CarTeamLeadDetailActivity.this),1, null, null);
				}
				else
					delTeamMember(position);
				break;
			case 81://照相
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
				// The output file is set only when external storage exists; without it, the
				// CAMERA_WITH_DATA result shows the no-storage toast instead of cropping.
				if(ToosUtils.hasSdcard())
				{
					// 指定调用相机拍照后照片的存储路径 
					intent.putExtra(MediaStore.EXTRA_OUTPUT,  
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(),  
									PHOTO_FILE_NAME)));
				}
				startActivityForResult(intent, CAMERA_WITH_DATA);
				break;
			case 82://相册
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
				intentFromGallery.setType("image/*"); // 设置文件类型
				startActivityForResult(intentFromGallery,CONTENT_WITH_DATA);
				break;
			}

		}
	};


	//删除车队成员
	private void delTeamMember(final int position) {
		// Removes the member at a grid position; the request carries that member's userId, the
		// team id and the captain's userId.
		RequestParams rp=new RequestParams();
		Gson gson=new Gson();
		CarTeamApplyEntity applyEntity=new CarTeamApplyEntity(entities.get(position).userId, id, null, addEntity.userId);
		rp.addBodyParameter("json", gson.toJson(applyEntity));
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		HttpUtils utils=new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carTeamInfo/delCarTeamMember",rp,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(CarTeamLeadDetailActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson=new Gson();
					LogManager.LogShow("----", responseInfo.result,112);
					ReturnAllState allState=gson.fromJson(responseInfo.result, ReturnAllState.class);
					if(Constant.RETURN_OK.equals(allState.msg))
					{
						ToastUtils.displayShortToast(CarTeamLeadDetailActivity.this,String.valueOf(allState.result));
						// Both lists drop the same index so they stay aligned, and the count label
						// is rebuilt from memberVos.
						entities.remove(position);
						addEntity.memberVos.remove(position);
						num.setText("("+addEntity.memberVos.size()+"人)");
						adapter.notifyDataSetChanged();
					}
					else if(Constant.TOKEN_ERR.equals(allState.msg))
						ToosUtils.Relogin(CarTeamLeadDetailActivity.this);
					else{
						ToastUtils.displayShortToast(CarTeamLeadDetailActivity.this,String.valueOf(allState.result));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.displaySendFailureToast(CarTeamLeadDetailActivity.this);
				}
			}
		});
	}


	////解散车队
	private void delTeam() {
		// Dissolves the team; the request carries the team id and the captain's userId from
		// addEntity.
		RequestParams rp=new RequestParams();
		rp.addBodyParameter("carTeamId", id);
		rp.addBodyParameter("carTeamCaptainId", addEntity.userId);
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		
		HttpUtils utils=new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carTeam/delCarTeam",rp,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(CarTeamLeadDetailActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson=new Gson();
					LogManager.LogShow("----", responseInfo.result,112);
					ReturnAllState allState=gson.fromJson(responseInfo.result, ReturnAllState.class);
					if(Constant.RETURN_OK.equals(allState.msg))
					{
						ToastUtils.displayShortToast(CarTeamLeadDetailActivity.this,String.valueOf(allState.result));
						// On success the local team record is deleted and the screen closes.
						teamUtils.delTeamdById(id);
						finish();
					}
					else if(Constant.TOKEN_ERR.equals(allState.msg))
						ToosUtils.Relogin(CarTeamLeadDetailActivity.this);
					else{
						ToastUtils.displayShortToast(CarTeamLeadDetailActivity.this,String.valueOf(allState.result));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.displaySendFailureToast(CarTeamLeadDetailActivity.this);
				}
				
			}
		});
	}

	/**
	 * Sends one invite request for every member picked, then adds new members to the grid once the
	 * server accepts.
	 */
	private void addTeamMember(final List<CarTeamMebEntity> mebEntities) {
		Gson gson=new Gson();
		List<String> invitedUserIds=new ArrayList<String>();
		for(int i=0;i<mebEntities.size();i++)
			invitedUserIds.add(mebEntities.get(i).userId);

		TeanApplyEntity applyEntity=new TeanApplyEntity();
		applyEntity.carTeamId=addEntity.id;
		applyEntity.carTeamIcon=addEntity.icon;
		applyEntity.carTeamName=addEntity.name;
		applyEntity.carTeamCaptainId=addEntity.userId;
		// The captain's name is read from memberVos index 0, which relies on the captain being
		// first in the list.
		applyEntity.carTeamCaptainName=addEntity.memberVos.get(0).nickname;
		applyEntity.userIds=invitedUserIds;

		RequestParams rp=new RequestParams();
		rp.addBodyParameter("json", gson.toJson(applyEntity));
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		HttpUtils utils=new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carTeamInfo/invite",rp,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(CarTeamLeadDetailActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson=new Gson();
					LogManager.LogShow("----", responseInfo.result, 112);
					ReturnAllState allState=gson.fromJson(responseInfo.result, ReturnAllState.class);
					if(Constant.RETURN_OK.equals(allState.msg))
					{
						// Adds only members not already shown, matched by userId. Example: shown A
						// and B, picked B and C; only C is appended to both lists.
						for(int i=0;i<mebEntities.size();i++)
						{
							//跳过已在车队中的成员
							boolean alreadyInTeam=false;
							for(int j=0;j<entities.size();j++)
							{
								if(mebEntities.get(i).userId.equals(entities.get(j).userId))
									alreadyInTeam=true;
							}
							if(!alreadyInTeam)
							{
								entities.add(mebEntities.get(i));
								addEntity.memberVos.add(mebEntities.get(i));
							}
						}
						adapter.notifyDataSetChanged();
						ToastUtils.displayShortToast(CarTeamLeadDetailActivity.this,String.valueOf(allState.result));
					}
					else if(Constant.TOKEN_ERR.equals(allState.msg))
						ToosUtils.Relogin(CarTeamLeadDetailActivity.this);
					else{
						ToastUtils.displayShortToast(CarTeamLeadDetailActivity.this,String.valueOf(allState.result));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.displaySendFailureToast(CarTeamLeadDetailActivity.this);
				}
			}
		});
	}

	/**
	 * Reads the group's mute state on a new thread, then sets the toggle on the UI thread.
	 */
	protected void updateGroup(final String id){
		new Thread(new Runnable() {
			public void run() {
				// Any failure, such as an id that is not a known group, is swallowed and leaves
				// the toggle as it was.
				try {
					//从服务器获取此群组的详细信息
					final EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(id);
					//需异步处理
					//将群组的详细信息和扩展信息插入到本地数据库与内存中
					EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
					// Re-reads the group after storing it locally, and this copy drives the
					// toggle.
					final EMGroup emGroup = EMGroupManager.getInstance().getGroup(id);
					
					runOnUiThread(new Runnable() {
						public void run() {
							System.out.println( "group msg is blocked:"+emGroup.getMsgBlocked());
							// A blocked group shows the switch unchecked, matching the onClick
							// rule that checked means messages are received.
							if (emGroup.getMsgBlocked())
								toggleButton.setChecked(false);
							else
								toggleButton.setChecked(true);
						}
					});
				} catch (Exception e) {
				}

			}
		}).start();
	}
}
