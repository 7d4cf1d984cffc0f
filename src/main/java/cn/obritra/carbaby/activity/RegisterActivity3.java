/*
 * Collects a user's profile for the last registration step, uploads it, then signs the user into
 * the chat service. The avatar comes from the camera or the gallery, is cropped to a square and is
 * kept as a bitmap. Tapping save validates the form and starts the location client. The first
 * location fix calls sendSub, which builds the request from getInfo and reads the stored fix, so
 * submission can only happen after a fix arrives. A successful reply is saved to shared data,
 * loginHX signs in to chat, and the app then opens MainActivity.
 */
package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.dialog.DateSelectDialog;
import cn.obritra.carbaby.dialog.PhotoDialog;
import cn.obritra.carbaby.model.Info;
import cn.obritra.carbaby.model.PersonInfoEntity;
import cn.obritra.carbaby.model.PersonServiceEntity;
import cn.obritra.carbaby.model.RegisterState;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.utils.AndroidDeviceInfo;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.FriendUtils;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.MyApplication;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.TeamUtils;
import cn.obritra.carbaby.utils.TimeUtils;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own click listener for the back, save, avatar and birthday views; dialogs report
 * back through the handler field.
 */
public class RegisterActivity3 extends BaseActivity implements
		View.OnClickListener {
	private TextView title,com_2,date;
	private ImageView back;
	private RoundAngleImageView imageView;
	private EditText name,qidian,zongdian;
	private RadioGroup rg1;
	private RadioButton man,women;
	private CheckBox pin,zu,dai,shou;
	/**
	 * canlin and lin are shown only for car owners; pro is a progress view, shown during the
	 * upload and the chat login and hidden on their failures.
	 */
	private View canlin,lin,pro;
	/**
	 * 定位SDK客户端
	 */
	private LocationClient mLocationClient;
	/**
	 * 定位请求方式
	 */
	private LocationMode tempMode = LocationMode.Hight_Accuracy;
	/**
	 * 定位坐标类型
	 */
	private String tempcoor = "gcj02";
	/**
	 * 当前位置信息
	 */
	private BDLocation bdLocation = null;
	/**
	 * Registered with mLocationClient in onCreate; it is the only path that leads to sendSub.
	 */
	public MyLocationListener mMyLocationListener;
	/**
	 * The camera writes to this file in external storage, and the camera result branch reads the
	 * same path back for cropping.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;
	private TeamUtils teamUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register3);
		
		// Read before initView, because initView uses carOwner to decide whether the car-owner
		// sections are shown; it defaults to CAR_NO when the extra is missing.
		carOwner=getIntent().getIntExtra("carOwner", Constant.CAR_NO);
		// The listener is registered and the options are set here, but the client is not started
		// until the save tap passes checkInput.
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		friendUtils=new FriendUtils(this);
		teamUtils=new TeamUtils(this);
		InitLocation();
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		back = (ImageView) findViewById(R.id.title_back);
		com_2 = (TextView) findViewById(R.id.title_com);
		imageView = (RoundAngleImageView) findViewById(R.id.register3_image);
		name = (EditText) findViewById(R.id.register3_name);
		date = (TextView) findViewById(R.id.register3_birth);
		rg1 = (RadioGroup) findViewById(R.id.register3_rg);
		man = (RadioButton) findViewById(R.id.register3_sex_man);
		women = (RadioButton) findViewById(R.id.register3_sex_women);
		pin = (CheckBox) findViewById(R.id.register3_pin);
		zu = (CheckBox) findViewById(R.id.register3_zu);
		dai = (CheckBox) findViewById(R.id.register3_dai);
		shou = (CheckBox) findViewById(R.id.register3_shou);
		qidian = (EditText) findViewById(R.id.register3_qidian);
		zongdian = (EditText) findViewById(R.id.register3_zongdian);
		canlin=findViewById(R.id.register3_canlin);
		lin=findViewById(R.id.register3_lin);
		pro=findViewById(R.id.register3_pro);
		// Hides both car-owner sections for non-owners; the owner checkboxes still exist, so
		// getInfo reads them whatever is visible.
		if(carOwner==Constant.CAR_NO){
			lin.setVisibility(View.GONE);
			canlin.setVisibility(View.GONE);
		}else{
			lin.setVisibility(View.VISIBLE);
			canlin.setVisibility(View.VISIBLE);
		}
		title.setText("基本信息");
		back.setOnClickListener(this);
		com_2.setOnClickListener(this);
		com_2.setText("保存");
		imageView.setOnClickListener(this);
		com_2.setVisibility(View.VISIBLE);
		// Male is preselected, so getInfo always finds a checked radio button and never falls into
		// the female branch by default.
		rg1.check(R.id.register3_sex_man);
		date.setOnClickListener(this);
	}

	/**
	 * Initialised at construction, so it holds CAR_NO even though it is declared below its first
	 * use; onCreate then overwrites it from the intent.
	 */
	private int carOwner = Constant.CAR_NO;
	/** 裁剪后的图片 */
	public final int PHOTO_PICKED_WITH_DATA = 3021;
	/** 用来标识 请求照相功能的activity */
	public final int CAMERA_WITH_DATA = 3023;
	/** 从相册中选择 */
	public final int CONTENT_WITH_DATA = 3024;

	/**
	 * The birthday picker opens on the date already shown, or on TimeUtils.getDate when the field
	 * is empty.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register3_birth:
			if(ToosUtils.isTextNotEmpty(date)){
				new DateSelectDialog(this,handler,ToosUtils.getTextContent(date));
			}else{
				new DateSelectDialog(this,handler,TimeUtils.getDate());
			}
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_com:
			// Save does not submit directly; it only starts location, and the listener calls
			// sendSub once a non-null fix arrives.
			if(checkInput()){
				mLocationClient.start();
			}
			break;
		case R.id.register3_image:
			new PhotoDialog(this, handler);
			break;
		default:
			break;
		}
	}

	private Bitmap bitmap = null;
	/**
	 * Camera and gallery results both go through crop, whose result comes back as
	 * PHOTO_PICKED_WITH_DATA with the bitmap in the "data" extra. That bitmap is what checkInput
	 * requires and what sendSub uploads. Cancelled results return early and skip the call to
	 * super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case PHOTO_PICKED_WITH_DATA:
					bitmap = data.getParcelableExtra("data");
					imageView.setImageBitmap(bitmap);
					break;
				case CAMERA_WITH_DATA:
					// Reads back the file that handler case 81 set as EXTRA_OUTPUT; without a card
					// no file was requested, so a toast is shown instead of cropping.
					if (ToosUtils.hasSdcard()) {
						tempFile = new File(Environment.getExternalStorageDirectory(),
								PHOTO_FILE_NAME);
						crop(Uri.fromFile(tempFile));
					} else {
						ToastUtils.displayShortToast(RegisterActivity3.this,
								"未找到存储卡，无法存储照片！");
					}
					break;
				case CONTENT_WITH_DATA:
					if (data != null) {
						Uri uri = data.getData();
						crop(uri);
					}
					break;
				default:
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 250 by 250 and returned inline,
	 * because "return-data" is true; the result is handled by the PHOTO_PICKED_WITH_DATA case.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The client is stopped right after submitting, so the 1000 ms periodic requests do
			// not cause repeated uploads; tapping save again restarts it.
			if (location != null) {
				bdLocation = location;
				sendSub();
				LogManager.LogShow("------", "++++++++++++++++++", 112);
				mLocationClient.stop();
			}
		}
	}

	@Override
	protected void onStop() {
		// Stops location when the activity leaves the screen, so a pending fix cannot trigger an
		// upload while the screen is not shown.
		mLocationClient.stop();
		super.onStop();
	}

	/**
	 * 初始化定位
	 */
	private void InitLocation() {
		// Configures high accuracy, gcj02 coordinates and a 1000 ms request interval; the options
		// take effect when save starts the client.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置坐标类型
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		mLocationClient.setLocOption(option);
	}

	/**
	 * 检验输入的信息是否可用
	 */
	private boolean checkInput() {
		// Checks the fields in order and toasts only the first problem. Start and end points are
		// required only when pin is checked; for example, with pin unchecked, empty route fields
		// still pass.
		if(bitmap==null){
			ToastUtils.displayShortToast(this, "头像不能为空");
		}else if(!ToosUtils.isTextNotEmpty(name)){
			ToastUtils.displayShortToast(this, "昵称不能为空");
		}else if(!ToosUtils.isTextNotEmpty(date)){
			ToastUtils.displayShortToast(this, "生日不能为空");
		}else if(pin.isChecked()&&!ToosUtils.isTextNotEmpty(qidian)){
			ToastUtils.displayShortToast(this, "起点不能为空");
		}else if(pin.isChecked()&&!ToosUtils.isTextNotEmpty(zongdian)){
			ToastUtils.displayShortToast(this, "终点不能为空");
		}else{
			return true;
		}
		return false;
	}

	/**
	 * 获取该页填写的信息及设备信息
	 */
	private PersonInfoEntity getInfo() {
		// Called only from sendSub after a fix, since it reads bdLocation. Each checked box adds
		// one service: pin gives SERVICE_CODE[0] with start and end text, and shou, dai and zu
		// give codes 1, 2 and 3 with null endpoints. If none is checked, the list is empty.
		PersonInfoEntity result = new PersonInfoEntity();
		AndroidDeviceInfo info = AndroidDeviceInfo.getAndroidDeviceInfo(this);
		result.carOwner=carOwner;
		result.nickname = ToosUtils.getTextContent(name);
		if (rg1.getCheckedRadioButtonId() == R.id.register3_sex_man) {
			result.sex = Constant.SEX_MAN;
		} else {
			result.sex = Constant.SEX_WOMEN;
		}
		result.birthday = ToosUtils.getTextContent(date);
		List<PersonServiceEntity> serviceEntities = new ArrayList<PersonServiceEntity>();
		if(pin.isChecked()){
			PersonServiceEntity service = new PersonServiceEntity(Constant.SERVICE_CODE[0], ToosUtils.getTextContent(qidian), ToosUtils.getTextContent(zongdian));
			serviceEntities.add(service);
		}
		if(shou.isChecked()){
			PersonServiceEntity service = new PersonServiceEntity(Constant.SERVICE_CODE[1], null, null);
			serviceEntities.add(service);
		}
		if(dai.isChecked()){
			PersonServiceEntity service = new PersonServiceEntity(Constant.SERVICE_CODE[2], null, null);
			serviceEntities.add(service);
		}
		if(zu.isChecked()){
			PersonServiceEntity service = new PersonServiceEntity(Constant.SERVICE_CODE[3], null, null);
			serviceEntities.add(service);
		}
		result.service=serviceEntities;
		// Coordinates are sent as decimal strings of the gcj02 fix set up in InitLocation.
		result.longitude=String.valueOf(bdLocation.getLongitude());
		result.latitude=String.valueOf(bdLocation.getLatitude());
		result.platform = "Android";
		result.version = info.getDeviceSoftwareVersion();
		result.mobileModel = info.getDeviceName();
		result.macAddr = info.getMac();
		result.imei = info.getImei();
		result.loginPhoneNo = info.getLine1Number();
		return result;
	}

	/**
	 * 发送到服务器
	 */
	private void sendSub() {
		// The request body has the stored token as "sign", the encrypted Gson JSON of getInfo as
		// "info", and, when possible, the avatar file as "icon". The avatar is written to
		// carbayphoto on external storage under a millisecond timestamp name such as
		// 1700000000000.png. Without a card, the request is still sent with no icon. The timeout
		// is 20000 ms.
		Gson gson = new Gson();
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(RegisterActivity3.this));
		rp.addBodyParameter("info",
				ToosUtils.getEncrypt(gson.toJson(getInfo())));
		LogManager.LogShow("----", ToosUtils.getEncrypt(gson.toJson(getInfo())), 112);
		File file = null;
		if (bitmap != null) {
			String fileName = String.valueOf((System.currentTimeMillis()))+".png";
			if (ToosUtils.hasSdcard()) {
				file = ToosUtils.saveImage2SD(
						Environment.getExternalStorageDirectory() + "/carbayphoto/"
								+ fileName, bitmap);
				rp.addBodyParameter("icon", file);
			} else {
				ToastUtils.displayShortToast(RegisterActivity3.this,
						"无SD卡,无法上传图片");
			}
		}
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST,
				Constant.ROOT_PATH + "/v1/user/completeUserInfo", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(RegisterActivity3.this);
					}

					// The body is parsed twice: first as ReturnAllState to read msg, then, only on
					// RETURN_OK, as RegisterState to read the full result. TOKEN_ERR sends the
					// user to log in again, any other msg shows the server's result text, and a
					// parse exception shows the send-failure toast.
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try {
							ReturnAllState returnAllState = gson.fromJson(response.result,
									ReturnAllState.class);
							if (Constant.RETURN_OK.equals(returnAllState.msg)) {
								RegisterState registerState = gson.fromJson(
										response.result, RegisterState.class);
								// Stores the current token together with the returned chat
								// credentials and a 0 value, before the chat login that uses the
								// same credentials.
								ShareDataTool.SaveInfo(RegisterActivity3.this,
										ShareDataTool.getToken(RegisterActivity3.this), registerState.result.imUsername,
										registerState.result.imPassword, 0);
								Info info = new Info(registerState.result.userId, registerState.result.imUsername, registerState.result.nickname, registerState.result.sex, 
										registerState.result.age, registerState.result.service, registerState.result.icon, registerState.result.carOwner);
								ShareDataTool.saveInfo(RegisterActivity3.this, info);
								ShareDataTool.SaveFlag(RegisterActivity3.this,
										1);
								ShareDataTool.saveInvitate(RegisterActivity3.this,registerState.result.invitation);
								ShareDataTool.saveTeamShare(RegisterActivity3.this, registerState.result.carTeamShareUrl);
								ShareDataTool.saveModelShare(RegisterActivity3.this,registerState.result.modelShareUrl);
								// Navigation waits for the chat login; the progress view shown
								// there stays up until that login succeeds or fails.
								loginHX(registerState.result.imUsername,registerState.result.imPassword);
							} else if (Constant.TOKEN_ERR.equals(returnAllState.msg)) {
								ToosUtils.Relogin(RegisterActivity3.this);
							} else {
								ToastUtils.displayShortToast(
										RegisterActivity3.this,
										String.valueOf(returnAllState.result));
							}
						} catch (Exception e) {
							ToastUtils
									.displaySendFailureToast(RegisterActivity3.this);
						}
					}
				});
	}
	
	private FriendUtils friendUtils;
	/**
	 * 登录环信
	 */
	private void loginHX(final String currentUsername,
			final String currentPassword) {
		// On success the credentials are stored in MyApplication before groups, conversations,
		// friends and teams are loaded. An exception in any of these loads logs out, shows a
		// failure toast on the UI thread and returns, so MainActivity opens only after every load
		// has finished.
		pro.setVisibility(View.VISIBLE);
		EMChatManager.getInstance().login(currentUsername, currentPassword,
				new EMCallBack() {
					@Override
					public void onSuccess() {
						MyApplication.getInstance().setUserName(currentUsername);
						MyApplication.getInstance().setPassword(currentPassword);
						try {
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							friendUtils.getFridsFromURL();
							teamUtils.getTeamsFromURL();
							MyApplication.getInstance().setFriends();
							MyApplication.getInstance().setTeams();
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pro.setVisibility(View.GONE);
									MyApplication.getInstance().logout(null);
									ToastUtils.displayShortToast(RegisterActivity3.this, "登录失败");
								}
							});
							return;
						}
						LogManager.LogShow("-----", "登录成功", 112);
						
						// Built as a received message addressed to the stored chat username and
						// saved only to local storage with saveMessage; it is not sent over the
						// network.
						EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
						message.setFrom("82621215120102");
						message.setTo(ShareDataTool.getImUsername(RegisterActivity3.this));
						message.setMsgId(UUID.randomUUID().toString());
						TextMessageBody textBody = new TextMessageBody("违章推送");
						message.addBody(textBody);
						EMChatManager.getInstance().saveMessage(message);
						
						// finish removes this screen, so back from MainActivity does not return to
						// the registration form.
						startActivity(new Intent(RegisterActivity3.this,
								MainActivity.class));
						finish();
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, final String message) {
						// View changes from this callback are posted with runOnUiThread, the same
						// way as in the exception path of onSuccess.
						runOnUiThread(new Runnable() {
							public void run() {
								pro.setVisibility(View.GONE);
								ToastUtils.displayShortToast(RegisterActivity3.this, "登录失败");
							}
						});
					}
				});
	}

	/**
	 * Receives results from PhotoDialog and DateSelectDialog, which are both built with this
	 * handler. A what of 81 launches the camera, 82 opens the gallery picker, and 51 carries the
	 * chosen birthday string in obj.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 81:
				// Without a card the camera runs with no EXTRA_OUTPUT, and the CAMERA_WITH_DATA
				// branch then shows the storage toast instead of cropping.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可用，存储照片文件
				if (ToosUtils.hasSdcard()) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									PHOTO_FILE_NAME)));
				}
				startActivityForResult(intent, CAMERA_WITH_DATA);
				break;
			case 82:
				Intent intent1 =new Intent(Intent.ACTION_PICK);
				intent1.setType("image/*");
				startActivityForResult(intent1, CONTENT_WITH_DATA);
				break;
			case 51:
				String birthday=(String) msg.obj;
				date.setText(birthday);
			}
		}

	};
}
