/*
 * Model profile page: one list shows the profile header and that user's posts. On create, and on
 * pull-to-refresh, it fetches the profile and page 0 of the posts in parallel. Because the list
 * adapter is created only when the profile arrives, posts that arrive first just wait in the
 * shared entities list. Changes (follow, unfollow, like, delete, editing the intro, a new
 * background) arrive as Handler messages from the list. They go out as POST requests through send,
 * and a success reloads either the profile or the posts. The camera or gallery result is passed
 * through the system crop and then uploaded.
 */
package cn.obritra.carbaby.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.CarbayDetailListAdapter;
import cn.obritra.carbaby.model.CarBayAllState;
import cn.obritra.carbaby.model.CarbayAllEntity;
import cn.obritra.carbaby.model.CarbayInfoEntity;
import cn.obritra.carbaby.model.CarbayInfoState;
import cn.obritra.carbaby.model.Info;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.model.ReturnState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ShareUtils;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.CustomListView;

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

/**
 * 模特主页：资料（背景、头像、关注数、粉丝数、简介）和他的动态
 */
public class CarbayDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These request codes must stay distinct, since onActivityResult routes on them: capture or
	 * gallery leads to crop, and crop leads to upload.
	 */
	public final int PHOTO_PICKED_WITH_DATA = 3021;// 裁剪结果
	public final int CAMERA_WITH_DATA = 3023;// 拍照
	public final int CONTENT_WITH_DATA = 3024;// 读取相册
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";// 拍照临时文件名

	private ImageView back;
	private TextView title;
	private CustomListView listView;
	private View pro;
	private CarbayDetailListAdapter adapter;
	private CarbayInfoEntity infoEntity;
	private List<CarbayAllEntity> entities = new ArrayList<CarbayAllEntity>();
	private String userId;
	/**
	 * Set once in initView by comparing the stored login userId with the profile's userId, and
	 * passed to every adapter built in getInfo.
	 */
	private int flag = 0;// 1 自己的主页
	/**
	 * Last page of posts that loaded successfully; a load-more asks for pageNo + 1.
	 */
	private int pageNo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carbay_detail);
		initView();
		getInfo();
		getDynamic(false);
	}

	private void initView() {
		// The page's subject comes from the "userId" intent extra. Every request below sends it.
		userId = getIntent().getStringExtra("userId");
		Info info = ShareDataTool.getInfoClass(this);
		// Stays 0 when no login info is stored or its userId is null, so the page is treated as
		// someone else's.
		flag = info != null && info.userId != null && info.userId.equals(userId) ? 1 : 0;
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		listView = (CustomListView) findViewById(R.id.carbaydet_list);
		pro = findViewById(R.id.carbaydet_pro);
		title.setText("车宝");
		back.setOnClickListener(this);
		// Pull-to-refresh reloads both the header and page 0. Load-more only fetches the next page
		// of posts.
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getInfo();
				getDynamic(false);
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				getDynamic(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}

	/**
	 * Messages are routed by their what code. For like and share, msg.obj is an Integer index into
	 * entities. For delete, arg1 is the index.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2000:// 加关注
				// Follow, unfollow and editing the intro pass head = true, so a success reloads
				// the profile header.
				doAction("/v1/favorite/save", "modelUserId", (String) msg.obj, true);
				break;
			case 2003:// 取消关注
				doAction("/v1/favorite/delete", "modelUserId", (String) msg.obj, true);
				break;
			case 2001:// 点赞
				praise(CarbayDetailActivity.this, entities.get((Integer) msg.obj), adapter);
				break;
			case 333:// 分享
				share(CarbayDetailActivity.this, entities.get((Integer) msg.obj));
				break;
			case 40:// 删除动态
				// Delete only goes ahead when arg2 is -1. It passes head = false, so a success
				// reloads the posts from page 0.
				if (msg.arg2 == -1) {
					doAction("/v1/dynamic/delete", "dynamicId", entities.get(msg.arg1).id, false);
				}
				break;
			case 1004:// 编辑简介
				editIntro();
				break;
			case 81:// 拍照换背景
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Without an SD card no EXTRA_OUTPUT is set, and onActivityResult then shows a
				// toast instead of cropping.
				if (ToosUtils.hasSdcard()) {
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
				}
				startActivityForResult(intentFromCapture, CAMERA_WITH_DATA);
				break;
			case 82:// 从相册选背景
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
				intentFromGallery.setType("image/*");
				startActivityForResult(intentFromGallery, CONTENT_WITH_DATA);
				break;
			}
		};
	};

	/**
	 * Prefills the editor with the current description if one is loaded. Pressing OK sends the
	 * trimmed text from ToosUtils.getTextContent.
	 */
	private void editIntro() {
		final EditText editText = new EditText(this);
		editText.setHint("请输入简介");
		if (infoEntity != null && infoEntity.description != null) {
			editText.setText(infoEntity.description);
		}
		new AlertDialog.Builder(this).setTitle("编辑简介").setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doAction("/v1/dynamic/updateDescription", "description", ToosUtils.getTextContent(editText), true);
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks end here, so data may be null only on success paths, and each
		// case checks it.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			// Because crop sets return-data, the cropped image comes back as a Bitmap in the
			// "data" extra rather than as a file.
			Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
			if (bitmap != null) {
				uploadBackground(bitmap);
			}
			break;
		case CAMERA_WITH_DATA:
			if (ToosUtils.hasSdcard()) {
				// The same fixed temp file the capture intent was told to write to. It is
				// overwritten on each capture.
				crop(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
			} else {
				ToastUtils.displayShortToast(this, "未找到存储卡，无法存储照片！");
			}
			break;
		case CONTENT_WITH_DATA:
			if (data != null && data.getData() != null) {
				crop(data.getData());
			}
			break;
		}
	}

	// 按背景图的比例（宽:高 约 1:0.466）裁剪
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// An aspect and output of 480x224 give the 1:0.466 ratio; for example, 224 / 480 ≈ 0.466.
		intent.putExtra("aspectX", 480);
		intent.putExtra("aspectY", 224);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 224);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * Saves the cropped bitmap as a PNG named by the current time under carbayphoto on external
	 * storage, then posts that file as "background".
	 */
	private void uploadBackground(Bitmap bitmap) {
		if (!ToosUtils.hasSdcard()) {
			ToastUtils.displayShortToast(this, "无SD卡,无法上传图片");
			return;
		}
		File file = ToosUtils.saveImage2SD(Environment.getExternalStorageDirectory() + "/carbayphoto/"
				+ System.currentTimeMillis() + ".png", bitmap);
		if (file == null) {
			ToastUtils.displayShortToast(this, "图片保存失败");
			return;
		}
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("background", file);
		// A fixed success tip is shown, and head = true reloads the header so the new background
		// appears.
		send("/v1/dynamic/updateBackground", rp, true, "背景已更换");
	}

	// 关注、取消关注、修改简介、删除动态
	private void doAction(String path, String key, String value, boolean head) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter(key, value);
		send(path, rp, head, null);
	}

	/**
	 * 发送修改类请求，成功后提示 tip（为 null 时提示返回的文字）；head 为 true 时重新加载资料，否则重新加载动态
	 */
	private void send(String path, RequestParams rp, final boolean head, final String tip) {
		HttpUtils utils = new HttpUtils();
		// Timeout is 20000 ms. Each request makes its own HttpUtils.
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + path, rp, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(CarbayDetailActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson = new Gson();
					LogManager.LogShow("----", responseInfo.result, 112);
					ReturnState state = gson.fromJson(responseInfo.result, ReturnState.class);
					if (Constant.RETURN_OK.equals(state.msg)) {
						ToastUtils.displayShortToast(CarbayDetailActivity.this, tip != null ? tip : state.result);
						if (head) {
							getInfo();
						} else {
							getDynamic(false);
						}
					} else if (Constant.TOKEN_ERR.equals(state.msg)) {
						ToosUtils.Relogin(CarbayDetailActivity.this);
					} else {
						ToastUtils.displayShortToast(CarbayDetailActivity.this, state.result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.displaySendFailureToast(CarbayDetailActivity.this);
				}
			}
		});
	}

	// 模特资料，取到后重建列表（资料头随之更新）
	private void getInfo() {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("userId", userId);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/dynamic/findModelInfo", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						// The refresh spinner is stopped on both failure and success, since this
						// request answers the pull-to-refresh.
						listView.onRefreshComplete();
						ToastUtils.displayFailureToast(CarbayDetailActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pro.setVisibility(View.GONE);
						listView.onRefreshComplete();
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", responseInfo.result, 112);
							// The body is parsed twice: first the generic envelope to read msg,
							// then the typed CarbayInfoState only when msg is OK.
							ReturnAllState allState = gson.fromJson(responseInfo.result, ReturnAllState.class);
							if (Constant.RETURN_OK.equals(allState.msg)) {
								CarbayInfoState state = gson.fromJson(responseInfo.result, CarbayInfoState.class);
								if (state.result != null) {
									infoEntity = state.result;
									title.setText(infoEntity.nickname);
									// The new adapter shares the entities list, so later
									// getDynamic updates only need notifyDataSetChanged.
									adapter = new CarbayDetailListAdapter(CarbayDetailActivity.this,
											getResources().getDisplayMetrics().widthPixels, infoEntity, entities, handler, flag);
									listView.setAdapter(adapter);
								}
							} else if (Constant.TOKEN_ERR.equals(allState.msg)) {
								ToosUtils.Relogin(CarbayDetailActivity.this);
							} else {
								ToastUtils.displayShortToast(CarbayDetailActivity.this, String.valueOf(allState.result));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.displaySendFailureToast(CarbayDetailActivity.this);
						}
					}
				});
	}

	// 他的动态，more 为 true 时取下一页
	private void getDynamic(final boolean more) {
		// A refresh asks for page 0. A load-more asks for pageNo + 1; for example, with pageNo = 2
		// it requests 3. pageNo changes only on success, so a failed load-more retries the same
		// page.
		final int no = more ? pageNo + 1 : 0;
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("userId", userId);
		rp.addBodyParameter("pageNo", String.valueOf(no));
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/dynamic/findDynamicByUserId", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						listView.onLoadMoreComplete();
						ToastUtils.displayFailureToast(CarbayDetailActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						listView.onLoadMoreComplete();
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", responseInfo.result, 112);
							ReturnAllState allState = gson.fromJson(responseInfo.result, ReturnAllState.class);
							if (Constant.RETURN_OK.equals(allState.msg)) {
								List<CarbayAllEntity> list = null;
								// An empty or null result is treated as an empty page instead of
								// being parsed as a list.
								if (allState.result != null && ToosUtils.isStringNotEmpty(String.valueOf(allState.result))) {
									list = gson.fromJson(responseInfo.result, CarBayAllState.class).result;
								}
								// The old posts are cleared only when the response arrives, so the
								// list keeps showing them while a refresh is loading.
								if (!more) {
									entities.clear();
								}
								pageNo = no;
								if (list != null) {
									entities.addAll(list);
								}
								// Load-more stays enabled only when this page held at least 10
								// items. A page of 10 enables it; a page of 7 or an empty page
								// turns it off.
								listView.setCanLoadMore(list != null && list.size() >= 10);
								// adapter is null until getInfo succeeds. The posts still collect
								// in entities and show once the adapter is built.
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							} else if (Constant.TOKEN_ERR.equals(allState.msg)) {
								ToosUtils.Relogin(CarbayDetailActivity.this);
							} else {
								ToastUtils.displayShortToast(CarbayDetailActivity.this, String.valueOf(allState.result));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.displaySendFailureToast(CarbayDetailActivity.this);
						}
					}
				});
	}

	/** 分享一条动态（车宝动态列表也用） */
	public static void share(Context context, CarbayAllEntity e) {
		// The shared image is the post's first photo when it has any; otherwise it is the poster's
		// icon.
		String icon = e.modelPhotos != null && e.modelPhotos.size() > 0 ? e.modelPhotos.get(0).image : e.icon;
		ShareUtils.Share(context, e.nickname + "在车宝贝发布了动态：" + e.content, icon,
				ShareDataTool.getModelShare(context), 1, null, null);
	}

	/** 点赞（再点一次取消），按返回的结果更新这一条（车宝动态列表也用） */
	public static void praise(final Context context, final CarbayAllEntity entity, final BaseAdapter adapter) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(context));
		rp.addBodyParameter("dynamicId", entity.id);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/praise/save", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.displayFailureToast(context);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", responseInfo.result, 112);
							ReturnState state = gson.fromJson(responseInfo.result, ReturnState.class);
							if (Constant.RETURN_OK.equals(state.msg)) {
								// "0" 已赞，"1" 已取消
								if (!state.result.equals(entity.praise)) {
									entity.praiseAmount = Math.max(0, entity.praiseAmount + ("0".equals(state.result) ? 1 : -1));
								}
								entity.praise = state.result;
								adapter.notifyDataSetChanged();
							} else if (Constant.TOKEN_ERR.equals(state.msg)) {
								ToosUtils.Relogin(context);
							} else {
								ToastUtils.displayShortToast(context, state.result);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.displaySendFailureToast(context);
						}
					}
				});
	}
}
