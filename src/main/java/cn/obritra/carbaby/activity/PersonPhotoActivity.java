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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.PersonPhototAdapter;
import cn.obritra.carbaby.dialog.PhotoDialog;
import cn.obritra.carbaby.model.PhotoEntity;
import cn.obritra.carbaby.model.PhotoState;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.model.ReturnState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.DensityUtil;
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

import java.io.File;
import java.util.ArrayList;

/**
 * 我的相册：照片网格，最后一格添加照片
 */
public class PersonPhotoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView title;
	private GridView gridView;
	private View pro;
	private ArrayList<PhotoEntity> entities;
	private PersonPhototAdapter adapter;
	/* 裁剪后返回的照片 */
	public final int PHOTO_PICKED_WITH_DATA = 3021;
	/* 照相 */
	public final int CAMERA_WITH_DATA = 3023;
	/* 从相册中选择 */
	public final int CONTENT_WITH_DATA = 3024;
	/* 拍照的照片存储位置 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_photo);
		initView();
		getPhotos();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		gridView = (GridView) findViewById(R.id.person_photo_grid);
		pro = findViewById(R.id.person_photo_pro);
		title.setText("我的相册");
		back.setOnClickListener(this);

		entities = new ArrayList<PhotoEntity>();
		adapter = new PersonPhototAdapter(this, DensityUtil.getScreenWidth(this), entities);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < entities.size()) {
					// 查看大图
					Intent intent = new Intent(PersonPhotoActivity.this, PhotoShowActivity.class);
					intent.putExtra("position", position);
					Bundle bundle = new Bundle();
					bundle.putSerializable("photo", entities);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// 添加照片
					new PhotoDialog(PersonPhotoActivity.this, handler);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取我的照片
	 */
	private void getPhotos() {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/photo/findPhoto", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(PersonPhotoActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							ReturnAllState state = gson.fromJson(response.result, ReturnAllState.class);
							if (Constant.RETURN_OK.equals(state.msg)) {
								entities.clear();
								// 没有照片时 result 为空字符串
								if (ToosUtils.isStringNotEmpty(String.valueOf(state.result))) {
									PhotoState photoState = gson.fromJson(response.result, PhotoState.class);
									entities.addAll(photoState.result);
								}
								adapter.notifyDataSetChanged();
							} else if (Constant.TOKEN_ERR.equals(state.msg)) {
								ToosUtils.Relogin(PersonPhotoActivity.this);
							} else {
								ToastUtils.displayShortToast(PersonPhotoActivity.this, String.valueOf(state.result));
							}
						} catch (Exception e) {
							ToastUtils.displaySendFailureToast(PersonPhotoActivity.this);
						}
					}
				});
	}

	/**
	 * 上传一张照片，成功后重新加载相册
	 */
	private void savePhoto(Bitmap bitmap) {
		if (!ToosUtils.hasSdcard()) {
			ToastUtils.displayShortToast(this, "无SD卡,无法上传图片");
			return;
		}
		File file = ToosUtils.saveImage2SD(Environment.getExternalStorageDirectory()
				+ "/carbayphoto/" + System.currentTimeMillis() + ".png", bitmap);
		if (file == null) {
			ToastUtils.displayShortToast(this, "图片保存失败");
			return;
		}
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("photo", file);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/photo/save", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(PersonPhotoActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try {
							ReturnState state = new Gson().fromJson(response.result, ReturnState.class);
							if (Constant.RETURN_OK.equals(state.msg)) {
								ToastUtils.displayShortToast(PersonPhotoActivity.this, "上传成功");
								getPhotos();
							} else if (Constant.TOKEN_ERR.equals(state.msg)) {
								ToosUtils.Relogin(PersonPhotoActivity.this);
							} else {
								ToastUtils.displayShortToast(PersonPhotoActivity.this, state.result);
							}
						} catch (Exception e) {
							ToastUtils.displaySendFailureToast(PersonPhotoActivity.this);
						}
					}
				});
	}

	/* 处理拍照、相册及裁剪的返回结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			Bitmap bitmap = data.getParcelableExtra("data");
			if (bitmap != null) {
				savePhoto(bitmap);
			}
			break;
		case CAMERA_WITH_DATA:
			if (ToosUtils.hasSdcard()) {
				// 照相后进行裁剪
				crop(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
			} else {
				ToastUtils.displayShortToast(this, "未找到存储卡，无法存储照片！");
			}
			break;
		case CONTENT_WITH_DATA:
			if (data != null) {
				crop(data.getData());
			}
			break;
		default:
			break;
		}
	}

	/* 裁剪照片 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * 81 拍照，82 从相册选择
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 81:
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可用，存储照片文件
				if (ToosUtils.hasSdcard()) {
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
							new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
				}
				startActivityForResult(intentFromCapture, CAMERA_WITH_DATA);
				break;
			case 82:
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
				intentFromGallery.setType("image/*");
				startActivityForResult(intentFromGallery, CONTENT_WITH_DATA);
				break;
			default:
				break;
			}
		};
	};
}
