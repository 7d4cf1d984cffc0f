/*
 * Compose screen for a post with text and up to 9 photos. Photos picked from the camera or gallery
 * are decoded at a reduced size and saved as PNG files on external storage. Their paths go into
 * the photos list that the grid adapter shares, with one extra cell at the end for adding. A photo
 * dialog and a delete-confirm dialog talk back through the Handler. Send requires text or a photo,
 * uploads everything in one multipart POST, and closes the screen on success.
 */
package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.CarbayPushImageAdapter;
import cn.obritra.carbaby.dialog.CustomeDialog;
import cn.obritra.carbaby.dialog.PhotoDialog;
import cn.obritra.carbaby.model.PhotoEntity;
import cn.obritra.carbaby.model.ReturnState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.MyGridView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布图文动态：文字加最多 9 张图片
 */
public class CarbayPushImageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
	 */
	public final int CAMERA_WITH_DATA = 3023;// 拍照
	public final int CONTENT_WITH_DATA = 3024;// 读取相册
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";// 拍照临时文件名

	private ImageView back;
	private TextView title, com_2;
	private EditText text;
	private MyGridView gridView;
	private View pro;
	private CarbayPushImageAdapter adapter;
	/**
	 * Shared with the grid adapter, so changes here need notifyDataSetChanged. Each entry holds
	 * the saved file's absolute path.
	 */
	private List<PhotoEntity> photos = new ArrayList<PhotoEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carbay_push_image);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		com_2 = (TextView) findViewById(R.id.title_com);
		text = (EditText) findViewById(R.id.carbay_push_text);
		gridView = (MyGridView) findViewById(R.id.carbay_push_grid);
		pro = findViewById(R.id.carbay_push_pro);
		title.setText("发布动态");
		com_2.setVisibility(View.VISIBLE);
		com_2.setText("发送");
		back.setOnClickListener(this);
		com_2.setOnClickListener(this);
		// The adapter gets the screen width, presumably to size the cells.
		adapter = new CarbayPushImageAdapter(this, getResources().getDisplayMetrics().widthPixels, photos);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below photos.size() are existing photos and open a delete confirmation
				// for that index; the cell after them opens the photo source dialog.
				if (position < photos.size()) {
					new CustomeDialog(CarbayPushImageActivity.this, handler, "确定删除这张图片？", position, -1);
				} else {
					// 最后一格为添加
					new PhotoDialog(CarbayPushImageActivity.this, handler);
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
		case R.id.title_com:
			// Sending is blocked only when the text is empty and no photo has been added; either
			// one on its own is enough.
			if (!ToosUtils.isTextNotEmpty(text) && photos.isEmpty()) {
				ToastUtils.displayShortToast(this, "请输入文字或添加图片");
				break;
			}
			push();
			break;
		}
	}

	/**
	 * 81 and 82 come from the photo dialog and start the camera or the gallery. 40 carries the
	 * index to delete in arg1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 81:// 拍照
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (ToosUtils.hasSdcard()) {
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
				}
				startActivityForResult(intentFromCapture, CAMERA_WITH_DATA);
				break;
			case 82:// 相册
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
				intentFromGallery.setType("image/*");
				startActivityForResult(intentFromGallery, CONTENT_WITH_DATA);
				break;
			case 40:// 删除一张图片
				// The index is checked against the current size because the list may have changed
				// since the dialog opened.
				if (msg.arg1 < photos.size()) {
					photos.remove(msg.arg1);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri uri = null;
		// A capture is read back from the fixed temp file that the camera was told to write. A
		// gallery pick gives its content Uri in the result.
		if (requestCode == CAMERA_WITH_DATA && ToosUtils.hasSdcard()) {
			uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME));
		} else if (requestCode == CONTENT_WITH_DATA && data != null) {
			uri = data.getData();
		}
		if (uri == null) {
			return;
		}
		if (!ToosUtils.hasSdcard()) {
			ToastUtils.displayShortToast(this, "未找到存储卡，无法存储照片！");
			return;
		}
		Bitmap bitmap = readBitmap(uri);
		// The file name joins the current time with the current count, so repeated picks do not
		// overwrite each other.
		File file = bitmap == null ? null : ToosUtils.saveImage2SD(Environment.getExternalStorageDirectory()
				+ "/carbayphoto/" + System.currentTimeMillis() + "_" + photos.size() + ".png", bitmap);
		if (file == null) {
			ToastUtils.displayShortToast(this, "无法读取该图片");
			return;
		}
		// Once 9 photos are held, a further pick is still saved to storage but is not added to the
		// list.
		if (photos.size() < 9) {
			photos.add(new PhotoEntity(file.getAbsolutePath(), file.getAbsolutePath()));
			adapter.notifyDataSetChanged();
		}
	}

	// 读取图片，边长超过 1280 时按 2 的倍数缩小
	private Bitmap readBitmap(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			// The first stream is consumed by the bounds pass, so a new stream is opened for the
			// real decode.
			in.close();
			int size = 1;
			// Doubles until both sides fit within 1280. For example, 3000x2000 goes 1 → 2 (1500
			// still too wide) → 4 (750x500), so it decodes at a quarter size.
			while (options.outWidth / size > 1280 || options.outHeight / size > 1280) {
				size *= 2;
			}
			// A fresh Options object clears inJustDecodeBounds, so this pass returns a real
			// Bitmap.
			options = new BitmapFactory.Options();
			options.inSampleSize = size;
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closes the second stream whether decoding succeeded or threw.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 发布：文字 content，图片 image0..image8
	private void push() {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("content", ToosUtils.getTextContent(text));
		for (int i = 0; i < photos.size(); i++) {
			rp.addBodyParameter("image" + i, new File(photos.get(i).image));
		}
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/dynamic/save", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						// The send button is disabled while the request is in flight to prevent
						// double posts. Both callbacks enable it again.
						com_2.setEnabled(false);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						com_2.setEnabled(true);
						ToastUtils.displayFailureToast(CarbayPushImageActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pro.setVisibility(View.GONE);
						com_2.setEnabled(true);
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", responseInfo.result, 112);
							ReturnState state = gson.fromJson(responseInfo.result, ReturnState.class);
							if (Constant.RETURN_OK.equals(state.msg)) {
								// result 为新动态的 id
								ToastUtils.displayShortToast(CarbayPushImageActivity.this, "发布成功");
								// The screen closes only on an OK reply. Errors leave the draft in
								// place so it can be resent.
								finish();
							} else if (Constant.TOKEN_ERR.equals(state.msg)) {
								ToosUtils.Relogin(CarbayPushImageActivity.this);
							} else {
								ToastUtils.displayShortToast(CarbayPushImageActivity.this, state.result);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.displaySendFailureToast(CarbayPushImageActivity.this);
						}
					}
				});
	}
}
