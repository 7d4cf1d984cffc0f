/*
 * Shows the signed-in user's profile read-only, loaded by a POST to findUserInfoById. The title
 * button switches the form into edit mode, and a second press saves the edited fields as JSON to
 * updateUser. A new avatar goes from camera or gallery to the crop activity, and onActivityResult
 * keeps the cropped Bitmap in bitmap. updateInfo writes that Bitmap to external storage and
 * attaches it as the icon part. The handler is passed to the date and photo dialogs and acts on
 * their messages. Saving depends on infoVo, which only a successful load sets, and a successful
 * save rebuilds the locally stored Info.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.dialog.DateSelectDialog;
import cn.obritra.carbaby.dialog.PhotoDialog;
import cn.obritra.carbaby.model.Info;
import cn.obritra.carbaby.model.ReturnState;
import cn.obritra.carbaby.model.UserInfoState;
import cn.obritra.carbaby.model.UserInfoVo;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.TimeUtils;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/* 个人信息修改界面 
 * ClassName:PersonDataActivity
 */
public class PersonDataActivity extends BaseActivity implements View.OnClickListener {
	private TextView title; // 标题栏文字内容
	private ImageView back; // 返回图标
	private TextView com_2; // 编辑/保存按钮
	private RoundAngleImageView imageView; // 头像
	private EditText name; // 昵称
	private TextView data; // 出生日期
	private ImageView seximage; // 性别图标
	private EditText sign; // 个人签名
	private EditText address; // 经常出没地点
	private EditText hobby; // 个人爱好
	private EditText job; // 职业
	private View pro; // 加载进度条
	private RadioGroup carrg;
	private RadioButton car; // 有车
	private RadioButton nocar; // 没车
	private View gv; // 输入框布局
	/**
	 * Set only by a successful profile response. updateInfo overwrites the edited fields on this
	 * same object and serializes the whole of it, so fields the screen does not edit (id, sex,
	 * age, service) go back as they were received.
	 */
	private UserInfoVo infoVo; // 个人信息类
	private View dateview; // 日期选择布局
	private BitmapUtils bitmapUtils; // 加载网络图片第三方框架
	/* 用来标识请求照相功能的activity */
	public final int CAMERA_WITH_DATA = 3023;

	/* 用来标识裁剪结果 */
	public final int PHOTO_PICKED_WITH_DATA = 3021;

	/* 用来标识从文件读照片 */
	public final int CONTENT_WITH_DATA = 3024;

	/* 拍照的照片存储位置 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Set when the camera returns. It points at the same external-storage file that the capture
	 * intent was given as EXTRA_OUTPUT.
	 */
	private File tempFile;
	/**
	 * Null until a crop result arrives. Whenever it is non-null, updateInfo uploads it, and it
	 * stays set after a save.
	 */
	private Bitmap bitmap = null; // 用来存储头像数据的位图

	/* 处理日期选择与头像来源选择 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Message 51 carries the chosen date as a String in obj; 81 starts the camera and 82
			// the gallery.
			switch (msg.what) {
			case 51:
				String date = (String) msg.obj;
				data.setText(date);
				break;
			case 81:
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储
				if (ToosUtils.hasSdcard()) {

					// Without a card no output file is set, but the capture still starts;
					// onActivityResult checks for the card again before it reads the file.
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									PHOTO_FILE_NAME)));
				}

				// The result comes back as CAMERA_WITH_DATA, which reads temp_photo.jpg and passes
				// it on to crop.
				startActivityForResult(intentFromCapture, CAMERA_WITH_DATA);
				break;
			case 82:
				Intent intentFromGallery = new Intent();
				// 设置文件类型
				intentFromGallery.setType("image/*");
				// The picked image's URI comes back in the result Intent's data and is also sent
				// to crop.
				intentFromGallery.setAction(Intent.ACTION_PICK);
				startActivityForResult(intentFromGallery, CONTENT_WITH_DATA);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_data);
		bitmapUtils = new BitmapUtils(this);
		// The views must be bound before getInfo, because its callbacks immediately change pro and
		// gv and fill the fields.
		initView();
		getInfo();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		back = (ImageView) findViewById(R.id.title_back);
		com_2 = (TextView) findViewById(R.id.title_com);
		imageView = (RoundAngleImageView) findViewById(R.id.person_data_image);
		name = (EditText) findViewById(R.id.person_data_name);
		data = (TextView) findViewById(R.id.person_data_date);
		seximage = (ImageView) findViewById(R.id.person_data_sex);
		sign = (EditText) findViewById(R.id.person_data_sign);
		address = (EditText) findViewById(R.id.person_data_address);
		hobby = (EditText) findViewById(R.id.person_data_hobby);
		job = (EditText) findViewById(R.id.person_data_job);
		pro = findViewById(R.id.person_data_pro);
		carrg = (RadioGroup) findViewById(R.id.person_data_carrg);
		car = (RadioButton) findViewById(R.id.person_data_car);
		nocar = (RadioButton) findViewById(R.id.person_data_nocar);
		gv = findViewById(R.id.person_data_gv);
		dateview = findViewById(R.id.person_data);
		// The default choice stays until a loaded profile with a nickname sets carOwner.
		carrg.check(R.id.person_data_car);
		title.setText("个人资料");
		back.setOnClickListener(this);
		com_2.setOnClickListener(this);
		dateview.setOnClickListener(this);
		imageView.setOnClickListener(this);
		com_2.setText("编辑");
		com_2.setVisibility(View.VISIBLE);
		// The screen starts read-only. The same set of views is enabled in onClick's edit branch
		// and disabled again after a successful save, so a new editable view has to be added in
		// all three places.
		imageView.setClickable(false);
		name.setEnabled(false);
		data.setEnabled(false);
		dateview.setClickable(false);
		sign.setEnabled(false);
		address.setEnabled(false);
		hobby.setEnabled(false);
		job.setEnabled(false);
		carrg.setEnabled(false);
		car.setEnabled(false);
		nocar.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_data:
			// 弹出日期选择框
			if (ToosUtils.isTextNotEmpty(data)) {
				new DateSelectDialog(this, handler, ToosUtils
						.getTextContent(data));
			} else {
				new DateSelectDialog(this, handler, TimeUtils.getDate());
			}
			break;
		case R.id.person_data_image:
			// 弹出选择头像框
			new PhotoDialog(this, handler);
			break;
		case R.id.title_back:
			finish(); // 结束Activity
			break;
		case R.id.title_com:
			// The button's label is the mode flag. "编辑" means read-only, so a press unlocks the
			// form; any other label means editing, so a press saves. Only a RETURN_OK reply in
			// updateInfo sets the label back to "编辑".
			if ("编辑".equals(ToosUtils.getTextContent(com_2))) {
				com_2.setText("保存");
				imageView.setClickable(true);
				name.setEnabled(true);
				data.setEnabled(true);
				dateview.setClickable(true);
				sign.setEnabled(true);
				address.setEnabled(true);
				hobby.setEnabled(true);
				job.setEnabled(true);
				carrg.setEnabled(true);
				car.setEnabled(true);
				nocar.setEnabled(true);
			} else {
				updateInfo();
			}

			break;

		}
	}

	/* 处理拍照、相册及裁剪的返回结果 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results return here without reaching super.onActivityResult.
		if (resultCode == RESULT_CANCELED) { // 返回键被按
			return;
		}

		if (resultCode == RESULT_OK) {
			// Camera and gallery both lead to crop, whose own result then arrives as
			// PHOTO_PICKED_WITH_DATA.
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: // 裁剪返回的
				// Crop was started with return-data true, so the 250×250 image arrives as a
				// Parcelable in the "data" extra rather than as a file.
				bitmap = data.getParcelableExtra("data");
				imageView.setImageBitmap(bitmap);

				break;

			case CAMERA_WITH_DATA: // 照相获取的, 即裁剪
				// 判断存储卡是否可用，存储照片文件
				if (ToosUtils.hasSdcard()) {
					tempFile = new File(Environment.getExternalStorageDirectory(),
							PHOTO_FILE_NAME);
					crop(Uri.fromFile(tempFile));
				} else {
					ToastUtils.displayShortToast(this,
							"未找到存储卡，无法存储照片！");
				}

				break;

			case CONTENT_WITH_DATA: // 调用gallery返回的
				// A gallery result with no Intent is ignored.
				if (data != null) {
					Uri uri = data.getData();
					crop(uri);
				}

				break;

			default:
				break;
			}
		}

		// Reached for every non-cancelled result, including request codes this screen does not
		// handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/* 裁剪头像 */
	private void crop(Uri uri) {
		// Asks for a square (1:1) JPEG crop scaled to 250×250.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * Identifies the user only by the stored token, sent as "sign".
	 */
	private void getInfo() {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		HttpUtils hu = new HttpUtils();
		// The timeout is in milliseconds, so 20000 gives 20 seconds.
		hu.configTimeout(20000);
		hu.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/user/findUserInfoById", rp,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						// The form is hidden while loading and stays hidden on failure, so an
						// empty form never shows as if it were the user's data.
						gv.setVisibility(View.GONE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						gv.setVisibility(View.GONE);
						ToastUtils
								.displayFailureToast(PersonDataActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", response.result,
									112);
							// Success is detected by a plain text match on "msg":"200" in the raw
							// body before any parsing; any other body is parsed as a ReturnState
							// error.
							if (response.result.contains("\"msg\":\"200\"")) {
								gv.setVisibility(View.VISIBLE);
								UserInfoState state = gson.fromJson(response.result,
										UserInfoState.class);
								// infoVo is kept even when the nickname is empty, so a save is
								// still possible, but the fields are filled only when a nickname
								// is present.
								infoVo = state.result;
								if (ToosUtils
										.isStringNotEmpty(state.result.nickname)) {
									name
											.setText(state.result.nickname);
									data.setText(state.result.birthday);
									// Any value other than SEX_MAN shows the woman icon.
									if (state.result.sex == Constant.SEX_MAN) {
										seximage
												.setImageResource(R.drawable.sex_man);
									} else {
										seximage
												.setImageResource(R.drawable.sex_woman);
									}
									if (ToosUtils
											.isStringNotEmpty(state.result.signature)) {
										sign.setText(state.result.signature);
									}
									if (ToosUtils
											.isStringNotEmpty(state.result.area)) {
										address.setText(state.result.area);
									}
									if (ToosUtils
											.isStringNotEmpty(state.result.hobby)) {
										hobby.setText(state.result.hobby);
									}
									if (ToosUtils
											.isStringNotEmpty(state.result.job)) {
										job.setText(state.result.job);
									}
									// Any value other than CAR_NO selects the "car" button.
									if (state.result.carOwner == Constant.CAR_NO) {
										carrg.check(R.id.person_data_nocar);
									} else {
										carrg.check(R.id.person_data_car);
									}
									if (ToosUtils
											.isStringNotEmpty(state.result.icon)) {
										// The avatar is loaded asynchronously from the icon URL by
										// xUtils BitmapUtils.
										bitmapUtils
												.display(imageView,
														state.result.icon);
									}
								}

							} else {
								ReturnState state = gson.fromJson(response.result,
										ReturnState.class);
								// A token error sends the user to Relogin; any other failure shows
								// the server's result text.
								if (Constant.TOKEN_ERR.equals(state.msg)) {
									ToosUtils.Relogin(PersonDataActivity.this);
								} else {
									ToastUtils.displayShortToast(
											PersonDataActivity.this,
											state.result);
								}
							}
						} catch (Exception e) {
							// Any exception while parsing or filling the fields, such as a missing
							// result object, ends in the send-failure toast.
							ToastUtils
									.displaySendFailureToast(PersonDataActivity.this);
						}
					}
				});

	}

	private void updateInfo() {
		// Does nothing when infoVo is null, which is the case before a load succeeds. The button
		// then stays in save mode.
		if(infoVo!=null){
			infoVo.nickname=ToosUtils.getTextContent(name);
			infoVo.birthday=ToosUtils.getTextContent(data);
			infoVo.signature=ToosUtils.getTextContent(sign);
			infoVo.area=ToosUtils.getTextContent(address);
			infoVo.hobby=ToosUtils.getTextContent(hobby);
			infoVo.job=ToosUtils.getTextContent(job);
			if(carrg.getCheckedRadioButtonId()==R.id.person_data_car){
				infoVo.carOwner=Constant.CAR_NOCAR;
			}else{
				infoVo.carOwner=Constant.CAR_NO;
			}
			Gson gson=new Gson();
			RequestParams params = new RequestParams();
			params.addBodyParameter("sign", ShareDataTool.getToken(this));
			// The whole infoVo goes as a single JSON string in the "user" body part, next to the
			// token.
			params.addBodyParameter("user", gson.toJson(infoVo));
			String fileName;
			File file = null;

			if (bitmap != null) {
				// Named from the current time in milliseconds, so each save writes a new file
				// under carbayphoto.
				fileName = System.currentTimeMillis() + ".png"; // 保存文件名称
				// 判断外存状态
				if (ToosUtils.hasSdcard()) {
					file = ToosUtils.saveImage2SD(Environment
							.getExternalStorageDirectory()
							+ "/carbayphoto/" + fileName, bitmap);
				} else {
					ToastUtils.displayShortToast(this, "无SD卡,无法上传图片");

				}
				params.addBodyParameter("icon", file);
			}
			LogManager.LogShow("user", gson.toJson(infoVo), 113);
			HttpUtils hu = new HttpUtils();
			hu.configTimeout(20000);
			hu.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/user/updateUser", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							pro.setVisibility(View.VISIBLE);
							super.onStart();
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							pro.setVisibility(View.GONE);
							ToastUtils.displayFailureToast(PersonDataActivity.this);
						}
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							pro.setVisibility(View.GONE);
							try {
								Gson gson = new Gson();
								LogManager.LogShow("----", response.result,
										112);
								ReturnState state = gson.fromJson(response.result,
										ReturnState.class);
								// Only RETURN_OK locks the form again; on any other reply it stays
								// editable so the user can retry.
								if (Constant.RETURN_OK.equals(state.msg)) {
									com_2.setText("编辑");
									imageView.setClickable(false);
									name.setEnabled(false);
									data.setEnabled(false);
									dateview.setClickable(false);
									sign.setEnabled(false);
									address.setEnabled(false);
									hobby.setEnabled(false);
									job.setEnabled(false);
									carrg.setEnabled(false);
									car.setEnabled(false);
									nocar.setEnabled(false);
									Info oldInfo = ShareDataTool.getInfoClass(PersonDataActivity.this);
									String iconUrl;
									// A non-empty result is taken as the new icon URL; otherwise
									// the icon already stored is kept.
									if(ToosUtils.isStringNotEmpty(state.result)){
										iconUrl=state.result;
									}else{
										iconUrl=oldInfo.icon;
									}
									// imUsername is carried over from the stored Info; every other
									// field comes from the just-saved infoVo.
									Info info = new Info(
											infoVo.id,
											oldInfo.imUsername,
											infoVo.nickname,
											infoVo.sex,
											infoVo.age,
											infoVo.service,
											iconUrl,
											infoVo.carOwner);
									ShareDataTool.saveInfo(PersonDataActivity.this, info);
									ToastUtils.displayShortToast(
											PersonDataActivity.this, "修改成功");
								} else if (Constant.TOKEN_ERR.equals(state.msg)) {
									ToosUtils
											.Relogin(PersonDataActivity.this);
								} else {
									ToastUtils.displayShortToast(
											PersonDataActivity.this,
											state.result);
								}
							} catch (Exception e) {
								// Parsing errors are reported as a send failure; the form stays in
								// edit mode.
								ToastUtils.displaySendFailureToast(
										PersonDataActivity.this);
						}
					}

					});
		}

	}
}
