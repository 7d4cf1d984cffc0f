/*
 * First step of creating a car team: it collects a name, a location and an icon, asks the server
 * whether the name may be used, then starts CarTeamCreate2Activity. The location comes back from
 * TeamAddreMainActivity, and the icon comes from the camera or the gallery, then the system crop
 * screen. PhotoDialog is given the handler, whose cases 81 and 82 start the camera or the gallery.
 * Each result returns to onActivityResult, which forwards the picture to crop and keeps the
 * cropped bitmap. After a RETURN_OK reply, checkName saves that bitmap as a PNG and passes its
 * path along with the name and location.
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
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.dialog.PhotoDialog;
import cn.obritra.carbaby.model.LocaEntity;
import cn.obritra.carbaby.model.ReturnState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ShareDataTool;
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

/**
 * 创建车队 1
 */
public class CarTeamCreateActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes are distinct so the switch in onActivityResult can tell the crop, camera,
	 * gallery and address results apart.
	 */
	public final int PHOTO_PICKED_WITH_DATA = 3021;// 裁剪结果
	public final int CAMERA_WITH_DATA = 3023;// 拍照
	public final int CONTENT_WITH_DATA = 3024;// 读取相册
	public final int ADDRESS_CODE = 1115;// 地址选择

	private ImageView back;
	private TextView title, com_2, address;
	private EditText name;
	private LocaEntity entity;
	private View pro;
	private RoundAngleImageView imageView;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carteam_create1);
		bitmapUtils = new BitmapUtils(this);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		com_2 = (TextView) findViewById(R.id.title_com);
		name = (EditText) findViewById(R.id.carteamcre1_name);
		imageView = (RoundAngleImageView) findViewById(R.id.carteamcre1_icon);
		address = (TextView) findViewById(R.id.carteamcre1_address);
		pro = findViewById(R.id.carteamcre1_pro);

		back.setOnClickListener(this);
		address.setOnClickListener(this);
		imageView.setOnClickListener(this);
		com_2.setOnClickListener(this);
		title.setText("创建车队");
		com_2.setVisibility(View.VISIBLE);
		com_2.setText("下一步");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carteamcre1_icon:
			@SuppressWarnings("unused")
			PhotoDialog photoDialog = new PhotoDialog(
					CarTeamCreateActivity.this, handler);
			break;
		case R.id.carteamcre1_address:
			Intent intent = new Intent(this, TeamAddreMainActivity.class);
			intent.putExtra("flag", 1);
			startActivityForResult(intent, ADDRESS_CODE);
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_com:
			checkName();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Returning early avoids reading a null data Intent.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		if (requestCode == ADDRESS_CODE && resultCode == RESULT_OK) {
			entity = (LocaEntity) data.getSerializableExtra("entity");
			address.setText(entity.address);
		}
		// This switch still runs after an address result; ADDRESS_CODE matches none of its cases.
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:

			// The crop intent sets return-data, so the cropped picture comes back in the "data"
			// extra; checkName later requires it.
			bitmap = data.getParcelableExtra("data");
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			break;
		case CAMERA_WITH_DATA:
			// The camera was told to write to temp_photo.jpg on external storage, so the same path
			// is rebuilt here and handed to crop.
			if (ToosUtils.hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				ToastUtils.displayShortToast(CarTeamCreateActivity.this,
						"未找到存储卡，无法存储照片！");
			}
			break;
		case CONTENT_WITH_DATA:
			// Without returned data no image was chosen, and the crop screen is not started.
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
			break;
		}
	}

	/**
	 * Requests a square crop at aspect 1:1, scaled to 250 by 250 pixels, with the bitmap returned
	 * inline in the result under request code PHOTO_PICKED_WITH_DATA.
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪图片的尺寸
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

	}

	/**
	 * Stays null until a crop result supplies a picture; checkName refuses to continue while it is
	 * null.
	 */
	private Bitmap bitmap = null;
	private File tempFile;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";// 拍照临时文件名

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Case 81 starts the camera and case 82 starts the gallery picker; each result arrives
			// in onActivityResult under its own request code.
			switch (msg.what) {
			case 81:
				// 拍照
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可用，存储照片文件
				if (ToosUtils.hasSdcard()) {
					// The output file is set only when storage is available; without it the camera
					// result takes the no-storage toast branch in onActivityResult.
					intentFromCapture.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									PHOTO_FILE_NAME)));
				}
				startActivityForResult(intentFromCapture, CAMERA_WITH_DATA);
				break;
			// 从相册中去获取
			case 82:
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
				intentFromGallery.setType("image/*"); // 设置文件类型
				startActivityForResult(intentFromGallery, CONTENT_WITH_DATA);
				break;
			}
		};
	};

	/**
	 * Checks run in order: name, then location, then icon. The first missing one shows a toast and
	 * stops, so no request is sent.
	 */
	private void checkName() {
		final String teamName = ToosUtils.getTextContent(name);
		if (!ToosUtils.isStringNotEmpty(teamName)) {
			ToastUtils.displayShortToast(this, "车队名称不能为空！");
			return;
		}
		if (null == entity) {
			ToastUtils.displayShortToast(this, "车队位置不能为空！");
			return;
		}
		if (null == bitmap) {
			ToastUtils.displayShortToast(this, "车队图标不能为空！");
			return;
		}
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("carTeamName", teamName);

		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carTeam/exists", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(CarTeamCreateActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", response.result, 112);
							ReturnState state = gson.fromJson(response.result,
									ReturnState.class);
							if (Constant.RETURN_OK.equals(state.msg)) {
								// Without external storage file stays null, no "file" extra is
								// passed, and the next step sends no icon.
								File file = null;
								if (bitmap != null) {
									// The file name is the current millisecond time plus ".png",
									// placed under the carbayphoto folder of external storage.
									String fileName = System.currentTimeMillis() + "";
									fileName += ".png";
									if (ToosUtils.hasSdcard()) {
										file = ToosUtils
												.saveImage2SD(
														Environment
																.getExternalStorageDirectory()
																+ "/carbayphoto/"
																+ fileName, bitmap);
									}
								}
								Intent intent = new Intent(
										CarTeamCreateActivity.this,
										CarTeamCreate2Activity.class);
								Bundle bundle = new Bundle();
								// The location goes into a Bundle as a Serializable;
								// CarTeamCreate2Activity reads it back with
								// getSerializableExtra("entity").
								bundle.putSerializable("entity", entity);
								intent.putExtra("name", teamName);
								intent.putExtras(bundle);
								if (file != null) {
									intent.putExtra("file",
											file.getAbsolutePath());
								}
								startActivity(intent);
							} else {
								// A token error sends the user to log in again; other non-OK
								// replies show state.result as the message.
								if (Constant.TOKEN_ERR
										.equals(state.msg)) {
									ToosUtils
											.Relogin(CarTeamCreateActivity.this);
								} else {
									ToastUtils
											.displayShortToast(
													CarTeamCreateActivity.this,
													state.result);
								}
							}
						} catch (Exception e) {
							// Any exception while parsing the reply, saving the image or starting
							// the next screen shows the send-failure toast.
							ToastUtils
									.displaySendFailureToast(CarTeamCreateActivity.this);
						}
					}
				});
	}

}
