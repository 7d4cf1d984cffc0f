/*
 * Shows another user's profile, loaded by the user id passed in the Intent, and offers friend
 * actions on it. onCreate binds the views and calls getInfo, which posts to the server; on success
 * it stores the result in the entity field, calls setValue to fill in and hide sections, then
 * calls getPhotos to load the album. The entity field stays null until that load succeeds, so the
 * more-menu, chat and add-friend clicks do nothing before then. The popup and dialogs lead to
 * remark, delete, blacklist and report requests; those four and the add-friend request start from
 * the main-thread handler's message codes. Each request is a POST carrying the session token as
 * "sign", and each reports its outcome in a toast.
 */
package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.NearBayDetailAdapter;
import cn.obritra.carbaby.adapter.NearBayDetailTeamAdapter;
import cn.obritra.carbaby.dialog.AddFridDialog;
import cn.obritra.carbaby.dialog.AddMarkDialog;
import cn.obritra.carbaby.dialog.CustomeDialog;
import cn.obritra.carbaby.dialog.ReportDialog;
import cn.obritra.carbaby.model.CarOwnerEntity;
import cn.obritra.carbaby.model.CarTeamEntity;
import cn.obritra.carbaby.model.FriendDB;
import cn.obritra.carbaby.model.Info;
import cn.obritra.carbaby.model.MessageInfo;
import cn.obritra.carbaby.model.NearBayDetailEntity;
import cn.obritra.carbaby.model.NearBayDetailState;
import cn.obritra.carbaby.model.PhotoEntity;
import cn.obritra.carbaby.model.PhotoState;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.model.ReturnState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.DensityUtil;
import cn.obritra.carbaby.utils.FriendUtils;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.MyApplication;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.MyListView;
import cn.obritra.carbaby.view.RoundAngleImageView;
import cn.obritra.carbaby.view.TwoWayAdapterView;
import cn.obritra.carbaby.view.TwoWayGridView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 附近湾详情页面
 */
public class NearBayDetailActivity extends BaseActivity implements View.OnClickListener{
	protected static final String TAG = "NearBayDetailActivity";
	/**
	 * Profile field TextViews; mark, del, block and report belong to the popup menu and are looked
	 * up again from a freshly inflated view each time menu_press runs.
	 */
	private TextView title,sex,star,sign,address,job,hobby,qidian,zhongdian,fleetname,carname,
	sendmsg,add,mark,del,block,report;
	/**
	 * Profile returned by getInfo, or null until a successful response; it is read by menu_press,
	 * onClick, the handler and getPhotos' success callback.
	 */
	private NearBayDetailEntity entity;
	private BitmapUtils bitmapUtils;
	/**
	 * Icons and row views; fields ending in "lin" are separator images whose visibility setValue
	 * decides, and zu1, dai1 and shou1 are second copies of the zu, dai and shou service icons.
	 */
	private ImageView back,car,can,zu,dai,shou,imageRig,
	delImg,marImg,fleeti,signImage,jobimage,canImage,areaimage,
	zu1,dai1,shou1,arealin,joblin,signlin,carlin,canlin,hobbyimage,hobbylin;
	private RoundAngleImageView fleetimage;
	/**
	 * id is the viewed user's id from the Intent extra "id" and is sent with the profile and photo
	 * requests; name only sets the title text.
	 */
	private String name,id;
	/**
	 * Recreated by every menu_press call; the popup item cases in onClick dismiss it first, which
	 * relies on it having been created by opening the menu.
	 */
	private PopupWindow menuWindow;
	/**
	 * Backing list held by the grid adapter from initView onward, so getPhotos changes it in place
	 * and notifies the adapter instead of replacing it.
	 */
	private List<PhotoEntity> photoEntities;
	private TwoWayGridView gridView;
	private NearBayDetailAdapter adapter;
	/**
	 * pro is the progress view shown during requests, gv wraps the photo grid, tit anchors the
	 * popup, and canlinbom and canlingo are shown alternately depending on whether the zu service
	 * is present.
	 */
	private View bottomLin,pro,tit,canrel,carrel,signrel,arearel,
	jobview,hobbyrel,fleetrel,gv,canlinbom,canlingo;
	/**
	 * Local friend store, updated after a remark change and after a delete.
	 */
	private FriendUtils friendUtils;
	private ImageView info;
	private NearBayDetailTeamAdapter teamAdapter;
	private MyListView carlist;
	private ImageView carImage;
	private List<CarTeamEntity> entities;
	
	/**
	 * Created on the main thread, so handleMessage runs there; the dialogs are given this handler,
	 * and each case here starts one request against the currently loaded entity.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 90:
				String content = (String) msg.obj;//举报内容
				// The report text arrives as msg.obj.
				report(entity, content);
				break;
			case 30:  //添加好友
				if (entity != null) {
					addContact(entity);
				}
				break;
			case 40: //删除
				// arg1 carries the flag onClick passed to CustomeDialog: 112 for delete and 113
				// for blacklist; any other flag does nothing.
				int flag = msg.arg1;
				if (flag==112) {
					if (entity != null) {
						delFriend(entity);
					}
				} else if (flag==113) {  //加入黑名单
					balckFriend(entity);
				}
				break;
			case 104: //更改好友备注
				String remark = (String) msg.obj;
				// The new remark text arrives as msg.obj.
				updateRemark(entity, remark);
				break;

			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The BitmapUtils and FriendUtils helpers are created before initView and getInfo, because
		// setValue and the remark and delete callbacks use them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearbay_detail);
		bitmapUtils = new BitmapUtils(this);
		friendUtils = new FriendUtils(NearBayDetailActivity.this);
		// initView must run before getInfo because it reads the id extra that getInfo sends.
		initView();
		getInfo();
	}

	private void initView() {
		Intent intent = getIntent();
		// Both extras may be absent; a null id is still sent as the userId parameter.
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		title = (TextView) findViewById(R.id.title_text);
		back = (ImageView) findViewById(R.id.title_back);
		info = (ImageView) findViewById(R.id.title_info);
		gridView = (TwoWayGridView) findViewById(R.id.nearbay_detail_gridview);
		bottomLin = findViewById(R.id.nearbay_detail_lin);
		pro = findViewById(R.id.nearbay_detail_pro);
		tit = findViewById(R.id.nearbay_detail_title);
		sex = (TextView) findViewById(R.id.nearbay_detail_sex);
		star = (TextView) findViewById(R.id.nearbay_detail_star);
		sign = (TextView) findViewById(R.id.nearbay_detail_sign);
		address = (TextView) findViewById(R.id.nearbay_detail_address);
		job = (TextView) findViewById(R.id.nearbay_detail_job);
		hobby = (TextView) findViewById(R.id.nearbay_detail_hobby);
		car = (ImageView) findViewById(R.id.nearbay_detail_caricon);
		carname = (TextView) findViewById(R.id.nearbay_detail_car);
		qidian = (TextView) findViewById(R.id.nearbay_detail_qidian);
		zhongdian = (TextView) findViewById(R.id.nearbay_detail_zongdian);
		can = (ImageView) findViewById(R.id.nearbay_detail_canicon);
		zu = (ImageView) findViewById(R.id.nearbay_detail_zuicon);
		dai = (ImageView) findViewById(R.id.nearbay_detail_daiicon);
		shou = (ImageView) findViewById(R.id.nearbay_detail_shouicon);
		fleetimage = (RoundAngleImageView) findViewById(R.id.nearbay_detail_fleeticon);
		fleetname = (TextView) findViewById(R.id.nearbay_detail_fleetname);
		sendmsg = (TextView) findViewById(R.id.nearbay_detail_sendmes);
		add = (TextView) findViewById(R.id.nearbay_detail_add);
		carrel = (RelativeLayout) findViewById(R.id.nearbay_detail_carrel);
		carlin = (ImageView) findViewById(R.id.nearbay_detail_carlin);
		canrel = findViewById(R.id.nearbay_detail_canrel);
		canlin = (ImageView) findViewById(R.id.nearbay_detail_canlin);
		signrel = findViewById(R.id.nearbay_detail_signrel);
		signlin = (ImageView) findViewById(R.id.nearbay_detail_signlin);
		carImage = (ImageView) findViewById(R.id.nearbay_detail_carimage);
		canImage = (ImageView) findViewById(R.id.nearbay_detail_canimage);
		signImage = (ImageView) findViewById(R.id.nearbay_detail_signimage);
		areaimage = (ImageView) findViewById(R.id.nearbay_detail_addressimage);
		arealin = (ImageView) findViewById(R.id.nearbay_detail_addresslin);
		arearel = findViewById(R.id.nearbay_detail_addressrel);
		jobimage = (ImageView) findViewById(R.id.nearbay_detail_jobimage);
		joblin = (ImageView) findViewById(R.id.nearbay_detail_joblin);
		jobview = findViewById(R.id.nearbay_detail_jobrel);
		hobbyimage = (ImageView) findViewById(R.id.nearbay_detail_hobbyimage);
		hobbylin = (ImageView) findViewById(R.id.nearbay_detail_hobbylin);
		hobbyrel = findViewById(R.id.nearbay_detail_hobbyrel);
		fleeti = (ImageView) findViewById(R.id.nearbay_detail_fleetimage);
		fleetrel = findViewById(R.id.nearbay_detail_fleetrel);
		carlist = (MyListView) findViewById(R.id.nearbay_detail_teamlist);
		gv = findViewById(R.id.nearbay_detail_gv);
		imageRig = (ImageView) findViewById(R.id.nearbay_detail_rig);
		canlingo = findViewById(R.id.nearbay_detail_canlingon);
		zu1 = (ImageView) findViewById(R.id.nearbay_detail_zuicon1);
		dai1 = (ImageView) findViewById(R.id.nearbay_detail_daiicon1);
		shou1 = (ImageView) findViewById(R.id.nearbay_detail_shouicon1);
		canlinbom = findViewById(R.id.nearbay_detail_canlinbom);
		back.setOnClickListener(this);
		info.setOnClickListener(this);
		sendmsg.setOnClickListener(this);
		add.setOnClickListener(this);
		// The more button is shown by default and hidden again below when the profile is the
		// user's own.
		info.setVisibility(View.VISIBLE);
		// With an empty or missing name the title keeps the layout's default text.
		if (ToosUtils.isStringNotEmpty(name)) {
			title.setText(name);
		}
		// The list is created once and shared with the adapter, so everything that fills it later
		// must keep this same instance.
		photoEntities = new ArrayList<PhotoEntity>();
		adapter = new NearBayDetailAdapter(NearBayDetailActivity.this, photoEntities);
		gridView.setAdapter(adapter);
		// A tap opens PhotoShowActivity at the tapped position with the whole list, so index 0
		// there is the profile icon that getPhotos inserts first.
		gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NearBayDetailActivity.this, PhotoShowActivity.class);
				intent.putExtra("position", position);
				Bundle bundle = new Bundle();
				// The cast works because the runtime list is an ArrayList, which implements
				// Serializable.
				bundle.putSerializable("photo", (Serializable) photoEntities);
				intent.putExtras(bundle); 
				startActivity(intent);
			}
		});
		// When the stored user id equals the viewed id, the more button and the bottom bar are
		// hidden so the user cannot message, add or manage themself; a null id extra never
		// matches.
		if (ShareDataTool.getInfoClass(NearBayDetailActivity.this).userId.equals(id)) {
			info.setVisibility(View.GONE);
			bottomLin.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Besides the title and bottom bar, this also receives clicks from the popup items,
		// because menu_press registers this activity as their listener.
		switch (v.getId()) {
		case R.id.title_back:  //返回
			finish();
			break;
		case R.id.title_info: //更多
			if (entity != null) {
				// A second tap on the more button closes an open popup instead of stacking another
				// one.
				if (menuWindow != null && menuWindow.isShowing()) {
					menuWindow.dismiss();
				} else {
					menu_press();
				}
			}
			break;
		case R.id.nearbay_detail_sendmes: //发送消息
			// 资料尚未加载完成
			if (entity == null) {
				break;
			}
			Intent intent = new Intent(NearBayDetailActivity.this, ChatActivity.class);
			Info info = ShareDataTool.getInfoClass(NearBayDetailActivity.this);
			// Nicknames default to the user's own nickname and the profile's nickname; a non-empty
			// friendsToMe replaces the receiver's name and a non-empty meToFriends replaces the
			// sender's.
			String sendNickName = info.nickname;
			String receiveNickName=entity.nickname;
			if (ToosUtils.isStringNotEmpty(entity.friendsToMe)) {
				receiveNickName = entity.friendsToMe;
			}
			if (ToosUtils.isStringNotEmpty(entity.meToFriends)) {
				sendNickName = entity.meToFriends;
			}
			// The message info pairs own ids, IM name and icon with the other user's id, IM id and
			// icon, in that sender/receiver order.
			MessageInfo messageInfo = new MessageInfo(info.userId, entity.id, info.imUsername, 
					entity.imId, info.icon, entity.icon, sendNickName, receiveNickName);
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", messageInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.nearbay_detail_add:   //添加好友
			// 资料尚未加载完成
			if (entity != null) {
				// The dialog is given the handler; the add request itself is started from the
				// handler's case 30.
				new AddFridDialog(NearBayDetailActivity.this,handler, entity);
			}
			break;
		case R.id.nearbaydel_pop_mark: //备注
			// Each popup item closes the menu before opening its dialog, so the dialog is not
			// shown under the popup.
			menuWindow.dismiss();
			new AddMarkDialog(NearBayDetailActivity.this, handler);
			break;
		case R.id.nearbaydel_pop_del: //删除
			menuWindow.dismiss();
			// Flag 112 is what the handler's case 40 checks to start the delete request.
			new CustomeDialog(NearBayDetailActivity.this, handler, "是否确定删除此好友？", 112, -1);
			break;
		case R.id.nearbaydel_pop_blacklist: //加入黑名单
			menuWindow.dismiss();
			// Flag 113 is what the handler's case 40 checks to start the blacklist request.
			new CustomeDialog(NearBayDetailActivity.this, handler, "是否确定将此好友拉入黑名单？", 113, -1);
			break;
		case R.id.nearbaydel_pop_report: //举报
			menuWindow.dismiss();
			new ReportDialog(NearBayDetailActivity.this, handler);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 上面的弹出框
	 */
	public void menu_press() {
		// 获取LayoutInflater对象
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// 由layout文件创建一个View对象
		View view = layoutInflater.inflate(R.layout.nearbaydel_pop, null);
		// A new view is inflated on every call, so items hidden by an earlier call start again
		// from the layout's defaults.
		mark = (TextView) view.findViewById(R.id.nearbaydel_pop_mark);
		del = (TextView) view.findViewById(R.id.nearbaydel_pop_del);
		marImg = (ImageView) view.findViewById(R.id.nearbaydel_pop_markim);
		delImg = (ImageView) view.findViewById(R.id.nearbaydel_pop_delim);
		block = (TextView) view.findViewById(R.id.nearbaydel_pop_blacklist);
		report = (TextView) view.findViewById(R.id.nearbaydel_pop_report);
		// relation "1" shows the remark and delete items with their icons, "0" hides them, and any
		// other value leaves the layout defaults; block and report stay as laid out in every case.
		String relation = entity.relation;
		if ("1".equals(relation)) {
			mark.setVisibility(View.VISIBLE);
			del.setVisibility(View.VISIBLE);
			marImg.setVisibility(View.VISIBLE);
			delImg.setVisibility(View.VISIBLE);
		} else if ("0".equals(relation)) {
			mark.setVisibility(View.GONE);
			del.setVisibility(View.GONE);
			marImg.setVisibility(View.GONE);
			delImg.setVisibility(View.GONE);
		}
		 
		// All four items call back into onClick, where they are dispatched by view id.
		mark.setOnClickListener(this);
		del.setOnClickListener(this);
		block.setOnClickListener(this);
		report.setOnClickListener(this);
		
		
		// menuWindow宽，高
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The width is half the screen width minus 30 pixels, for example 1080 px gives 510 px;
		// the height wraps the content.
		menuWindow = new PopupWindow(view, screenWidth/2-30, ViewGroup.LayoutParams.WRAP_CONTENT);
		 
		// 设置空的BitmapDrawable背景
		BitmapDrawable dw = new BitmapDrawable();
		// An empty background plus focusable and outside-touchable lets a touch outside the popup
		// or the back key close it.
		menuWindow.setBackgroundDrawable(dw);
		menuWindow.setFocusable(true); // menuWindow获取焦点
		menuWindow.setOutsideTouchable(true);// 允许触摸外部
		menuWindow.update();
		// Anchored to the title view and placed at the top-right corner, 5 dp in from the right
		// and 75 dp down, with dip2px converting dp to pixels.
		menuWindow.showAtLocation(tit, Gravity.RIGHT| Gravity.TOP,
				DensityUtil.dip2px(NearBayDetailActivity.this, 5),
				DensityUtil.dip2px(NearBayDetailActivity.this, 75));// 设置在最顶端
	}
	
	/**
	 * 获取好友信息
	 */
	private void getInfo() {
		// Sends the token and the viewed user id with a 20 second timeout; the callbacks run on
		// the main thread, so they touch views directly.
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(NearBayDetailActivity.this));
		rp.addBodyParameter("userId", id);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/lbs/getUserInfo", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// While loading, the progress view is shown and the photo area hidden; on
						// failure both are hidden, so the photo area stays hidden.
						pro.setVisibility(View.VISIBLE);
						gv.setVisibility(View.GONE);
						super.onStart();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						gv.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(NearBayDetailActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try{
							Gson gson = new Gson();
							LogManager.LogShow("----", response.result, 112);
							// Success is detected by this exact substring in the raw JSON before
							// parsing, so the server must write the msg field with no spaces
							// around the colon; anything else is parsed as a plain ReturnState.
							if (response.result.contains("\"msg\":\"200\"")) {
								NearBayDetailState state = gson.fromJson(response.result, NearBayDetailState.class);
								// The entity is assigned before setValue and getPhotos because
								// getPhotos' success callback reads entity.icon.
								entity = state.result;
								setValue(entity);
								gv.setVisibility(View.VISIBLE);
								getPhotos(id);
							} else {
								ReturnState state = gson.fromJson(response.result, ReturnState.class);
								// A token error opens the login screen while this activity stays
								// on the stack.
								if (Constant.TOKEN_ERR.equals(state.msg)) {
									Intent intent = new Intent(NearBayDetailActivity.this, LoginActivity.class);
									startActivity(intent);
								} else {
									ToastUtils.displayShortToast(NearBayDetailActivity.this, state.result);
								}
							}
						}catch (Exception e) {
							ToastUtils.displaySendFailureToast(NearBayDetailActivity.this);
						}
					}
				});
	}
	
	/**
	 * 给界面上的数据赋值
	 * @param entity
	 */
	private void setValue(NearBayDetailEntity entity) {
		// These flags record which of service codes 1 to 3 appear, and decide the separator height
		// and the zu-dependent rows below.
		boolean hasDai = false;
		boolean hasZu = false;
		boolean hasShou = false;
		// 性别
		if (entity.sex==Constant.SEX_MAN) {
			sex.setBackgroundResource(R.drawable.nearbay_man_bg);
			Drawable drawable = getResources().getDrawable(R.drawable.nearbay_item_man);
			drawable.setBounds(0, 0, DensityUtil.dip2px(NearBayDetailActivity.this, 8), DensityUtil.dip2px(NearBayDetailActivity.this, 13));
			sex.setCompoundDrawables(null, null, drawable, null);
			sex.setCompoundDrawablePadding(DensityUtil.dip2px(NearBayDetailActivity.this, 5));
			sex.setText(String.valueOf(entity.age));
			// This padding is in raw pixels, unlike the dp-converted bounds above.
			sex.setPadding(5, 0, 5, 0);
		} else {
			sex.setBackgroundResource(R.drawable.nearbay_women_bg);
			Drawable drawable = getResources().getDrawable(R.drawable.nearbay_item_women);
			drawable.setBounds(0, 0, DensityUtil.dip2px(NearBayDetailActivity.this, 8), DensityUtil.dip2px(NearBayDetailActivity.this, 14));
			sex.setCompoundDrawables(null, null, drawable, null);
			sex.setCompoundDrawablePadding(DensityUtil.dip2px(NearBayDetailActivity.this, 5));
			sex.setText(String.valueOf(entity.age));
			sex.setPadding(5, 0, 5, 0);
		}
		// The separator's width is fixed at 2 dp here; its height is set below, 65 dp when zu is
		// present and 20 dp otherwise, by changing these params and applying them again.
		ViewGroup.LayoutParams linlayout=canlin.getLayoutParams();
		linlayout.width=DensityUtil.dip2px(NearBayDetailActivity.this, 2);
		if (entity.service != null) {
			// Code 0 shows the can icon and the start and end text, and codes 1 to 3 set their
			// flags and show both copies of their icon; if a code repeats, the later entry's start
			// and end text wins.
			for (int i = 0; i < entity.service.size(); i ++) {
				if (Constant.SERVICE_CODE[0].equals(entity.service.get(i).code)) {
					can.setVisibility(View.VISIBLE);
					qidian.setVisibility(View.VISIBLE);
					zhongdian.setVisibility(View.VISIBLE);
					qidian.setText("起点："+entity.service.get(i).start);
					zhongdian.setText("终点："+entity.service.get(i).end);
					
				} else if (Constant.SERVICE_CODE[1].equals(entity.service.get(i).code)) {
					hasShou = true;
					this.shou.setVisibility(View.VISIBLE);
					shou1.setVisibility(View.VISIBLE);
				} else if (Constant.SERVICE_CODE[2].equals(entity.service.get(i).code)) {
					hasDai = true;
					this.dai.setVisibility(View.VISIBLE);
					dai1.setVisibility(View.VISIBLE);
				} else if (Constant.SERVICE_CODE[3].equals(entity.service.get(i).code)) {
					hasZu = true;
					this.zu.setVisibility(View.VISIBLE);
					zu1.setVisibility(View.VISIBLE);
				}
			}
		}
		// Example: services with codes 0 and 1 set hasShou only, so the last branch runs; it hides
		// shou, dai and zu in the first row and sets the separator to 20 dp, while shou1 stays
		// visible.
		if (entity.service == null || entity.service.size() == 0) {
			canlin.setVisibility(View.GONE);
			zhongdian.setVisibility(View.GONE);
			qidian.setVisibility(View.GONE);
			canImage.setVisibility(View.GONE);
			canrel.setVisibility(View.GONE);
			can.setVisibility(View.GONE);
			this.dai.setVisibility(View.GONE);
			this.zu.setVisibility(View.GONE);
			this.shou.setVisibility(View.GONE);
		} else if (!hasDai && !hasZu && !hasShou) {
			this.dai.setVisibility(View.GONE);
			this.zu.setVisibility(View.GONE);
			this.shou.setVisibility(View.GONE);
			linlayout.height=DensityUtil.dip2px(NearBayDetailActivity.this, 20);
			canlin.setLayoutParams(linlayout);
		} else {
			if (hasZu) {
				linlayout.height=DensityUtil.dip2px(NearBayDetailActivity.this, 65);
				canlin.setLayoutParams(linlayout);
			} else {
				this.dai.setVisibility(View.GONE);
				this.zu.setVisibility(View.GONE);
				this.shou.setVisibility(View.GONE);
				linlayout.height=DensityUtil.dip2px(NearBayDetailActivity.this, 20);
				canlin.setLayoutParams(linlayout);
			}
		}
		// The lower separator appears only with the zu service; otherwise canlingo takes its
		// place.
		if (hasZu) {
			canlinbom.setVisibility(View.VISIBLE);
			canlingo.setVisibility(View.GONE);
		} else {
			canlinbom.setVisibility(View.GONE);
			canlingo.setVisibility(View.VISIBLE);
		}
		star.setText(entity.constellation);
		// carOwnerProve holds a JSON string that is parsed here; a parse error propagates to
		// getInfo's catch, and the logo is loaded by BitmapUtils.
		if (ToosUtils.isStringNotEmpty(entity.carOwnerProve)) {
			carImage.setVisibility(View.VISIBLE);
			carrel.setVisibility(View.VISIBLE);
			carlin.setVisibility(View.VISIBLE);
			Gson gson = new Gson();
			CarOwnerEntity carOwner = gson.fromJson(entity.carOwnerProve, CarOwnerEntity.class);
			bitmapUtils.display(car, carOwner.carModelLogo);
			carname.setText(carOwner.carModelName);
		} else {
			carImage.setVisibility(View.GONE);
			carrel.setVisibility(View.GONE);
			carlin.setVisibility(View.GONE);
		}
		// The service row's icon, row and separator are set again from the list size, which also
		// makes the separator visible after the code above hid it.
		if (entity.service == null || entity.service.size() == 0) {
			canImage.setVisibility(View.GONE);
			canrel.setVisibility(View.GONE);
			canlin.setVisibility(View.GONE);
		} else {
			canImage.setVisibility(View.VISIBLE);
			canrel.setVisibility(View.VISIBLE);
			canlin.setVisibility(View.VISIBLE);
		}
		// Each optional text section shows its icon, row and separator only when its text is
		// non-empty, and otherwise hides all three.
		if (ToosUtils.isStringNotEmpty(entity.signature)) {
			signImage.setVisibility(View.VISIBLE);
			signlin.setVisibility(View.VISIBLE);
			signrel.setVisibility(View.VISIBLE);
			sign.setText(entity.signature);
		} else {
			signImage.setVisibility(View.GONE);
			signlin.setVisibility(View.GONE);
			signrel.setVisibility(View.GONE);
		}
		if (ToosUtils.isStringNotEmpty(entity.area)) {
			areaimage.setVisibility(View.VISIBLE);
			arearel.setVisibility(View.VISIBLE);
			arealin.setVisibility(View.VISIBLE);
			address.setText(entity.area);
		} else {
			areaimage.setVisibility(View.GONE);
			arearel.setVisibility(View.GONE);
			arealin.setVisibility(View.GONE);
		}
		if (ToosUtils.isStringNotEmpty(entity.job)) {
			jobimage.setVisibility(View.VISIBLE);
			jobview.setVisibility(View.VISIBLE);
			joblin.setVisibility(View.VISIBLE);
			job.setText(entity.job);
		} else {
			jobimage.setVisibility(View.GONE);
			jobview.setVisibility(View.GONE);
			joblin.setVisibility(View.GONE);
		}
		if (ToosUtils.isStringNotEmpty(entity.hobby)) {
			hobby.setText(entity.hobby);
			hobbyimage.setVisibility(View.VISIBLE);
			hobbyrel.setVisibility(View.VISIBLE);
			hobbylin.setVisibility(View.VISIBLE);
		} else {
			hobbyimage.setVisibility(View.GONE);
			hobbyrel.setVisibility(View.GONE);
			hobbylin.setVisibility(View.GONE);
		}
		// The team list gets a new adapter over the profile's list only when the list is
		// non-empty.
		if (entity.carTeam == null || entity.carTeam.size() == 0) {
			fleeti.setVisibility(View.GONE);
			fleetrel.setVisibility(View.GONE);
		} else {
			fleeti.setVisibility(View.VISIBLE);
			fleetrel.setVisibility(View.VISIBLE);
			teamAdapter = new NearBayDetailTeamAdapter(NearBayDetailActivity.this, entity.carTeam);
			carlist.setAdapter(teamAdapter);
		}
		// Sections run car, service, signature, area, job, hobby, team; each check hides a
		// section's separator when every section below it is empty, so no line trails the last
		// visible section.
		if ((entity.service==null||entity.service.size()==0)&&(!ToosUtils.isStringNotEmpty(entity.signature))&&(!ToosUtils.isStringNotEmpty(entity.area))&&(!ToosUtils.isStringNotEmpty(entity.job))&&(!ToosUtils.isStringNotEmpty(entity.hobby)) && (entity.carTeam == null || entity.carTeam.size() == 0)) {
			carlin.setVisibility(View.GONE);
		}
		// Example: with only a signature among the lower sections, the signature, area, job and
		// hobby separators are hidden while the car and service separators stay.
		if ((!ToosUtils.isStringNotEmpty(entity.signature))&&(!ToosUtils.isStringNotEmpty(entity.area))&&(!ToosUtils.isStringNotEmpty(entity.job))&&(!ToosUtils.isStringNotEmpty(entity.hobby)) && (entity.carTeam == null || entity.carTeam.size() == 0)) {
			canlin.setVisibility(View.GONE);
		}
		if ((!ToosUtils.isStringNotEmpty(entity.area))&&(!ToosUtils.isStringNotEmpty(entity.job))&&(!ToosUtils.isStringNotEmpty(entity.hobby)) && (entity.carTeam == null || entity.carTeam.size() == 0)) {
			signlin.setVisibility(View.GONE);
		}
		if ((!ToosUtils.isStringNotEmpty(entity.job))&&(!ToosUtils.isStringNotEmpty(entity.hobby)) && (entity.carTeam == null || entity.carTeam.size() == 0)) {
			arealin.setVisibility(View.GONE);
		}
		if ((!ToosUtils.isStringNotEmpty(entity.hobby)) && (entity.carTeam == null || entity.carTeam.size() == 0)) {
			joblin.setVisibility(View.GONE);
		}
		if (entity.carTeam == null || entity.carTeam.size() == 0) {
			hobbylin.setVisibility(View.GONE);
		}
		String relation = entity.relation;
		// relation "0" shows the add button and "1" hides it; any other value leaves it as it is.
		if ("0".equals(relation)) {
			add.setVisibility(View.VISIBLE);
		} else if ("1".equals(relation)) {
			add.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 发送添加好友申请
	 * @param entity
	 */
	private void addContact(NearBayDetailEntity entity) {
		// The request parameters are built first, but the own-id check below stops before any
		// request is sent.
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(NearBayDetailActivity.this));
		rp.addBodyParameter("acceptUserId", entity.id);
		if (ShareDataTool.getInfoClass(NearBayDetailActivity.this).userId.equals(entity.id)) {
			ToastUtils.displayShortToast(NearBayDetailActivity.this, "不能添加自己");
		} else {
			HttpUtils utils = new HttpUtils();
			utils.configTimeout(20000);
			// The acceptUserId field carries the other user's id; the reply is shown as a toast in
			// every outcome, and a token error leads to relogin instead.
			utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/friends/apply", rp,
					new RequestCallBack<String>() {
		
						@Override
						public void onStart() {
							pro.setVisibility(View.VISIBLE);
							super.onStart();
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							pro.setVisibility(View.GONE);
							ToastUtils.displayFailureToast(NearBayDetailActivity.this);
						}
		
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							pro.setVisibility(View.GONE);
							try{
								Gson gson = new Gson();
								ReturnState state = gson.fromJson(response.result, ReturnState.class);
								if (Constant.RETURN_OK.equals(state.msg)) {
									ToastUtils.displayShortToast(NearBayDetailActivity.this, state.result);
								} else if (Constant.TOKEN_ERR.equals(state.msg)) {
									ToosUtils.Relogin(NearBayDetailActivity.this);
								} else {
									ToastUtils.displayShortToast(NearBayDetailActivity.this, String.valueOf(state.result));
								}
							}catch (Exception e) {
								ToastUtils.displaySendFailureToast(NearBayDetailActivity.this);
							}
						}
					});
		}
	}
	
	/**
	 * 备注
	 * @param entity
	 * @param name
	 */
	private void updateRemark(final NearBayDetailEntity entity, final String name) {
		// entity and name are final because the callback uses them after this method returns.
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(NearBayDetailActivity.this));
		rp.addBodyParameter("friendsId", entity.id);
		rp.addBodyParameter("remarkName", name);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/friends/updateRemarkName", rp,
				new RequestCallBack<String>() {
	
					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(NearBayDetailActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try{
							Gson gson = new Gson();
							ReturnState state = gson.fromJson(response.result, ReturnState.class);
							if (Constant.RETURN_OK.equals(state.msg)) {
								// The server's result string is stored as the friend's code and
								// also shown as the toast text.
								String code = state.result;
								// The local record is updated only if the friend is already
								// stored, and then the app-wide friends copy is refreshed from the
								// store.
								FriendDB friend = friendUtils.findFriendById(entity.id);
								if (friend != null) {
									friend.friendsToMeRemarkName = name;
									friend.code = code;
									friendUtils.UpdateFriend(friend);
									MyApplication.getInstance().setFriends(); //存入全局对象
								}
								ToastUtils.displayShortToast(NearBayDetailActivity.this, state.result);
							} else if (Constant.TOKEN_ERR.equals(state.msg)) {
								ToosUtils.Relogin(NearBayDetailActivity.this);
							} else {
								ToastUtils.displayShortToast(NearBayDetailActivity.this, String.valueOf(state.result));
							}
						} catch (Exception e){
							ToastUtils.displaySendFailureToast(NearBayDetailActivity.this);
						}
					}
				});
	}
	
	/**
	 * 获取好友相册
	 * @param id
	 */
	private void getPhotos(String id) {
		// Clearing the list and notifying first removes photos from any earlier load before the
		// request starts.
		photoEntities.clear();
		adapter.notifyDataSetChanged();
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(NearBayDetailActivity.this));
		rp.addBodyParameter("userId", id);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		// No progress view is shown here, since getInfo hides it before calling this method.
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/lbs/getNearUserPhoto", rp,
				new RequestCallBack<String>() {
		
					@Override
					public void onStart() {
						super.onStart();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.displayFailureToast(NearBayDetailActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try{
							Gson gson = new Gson();
							// The reply is first parsed as ReturnAllState only to read msg and
							// check result, then parsed again as PhotoState to get typed photo
							// entries.
							ReturnAllState state = gson.fromJson(response.result, ReturnAllState.class);
							if (Constant.RETURN_OK.equals(state.msg)) {
								// On success the profile icon is always inserted at index 0, used
								// for both PhotoEntity fields, even when the album is empty.
								photoEntities.add(0, new PhotoEntity(entity.icon, entity.icon));
								if (state.result != null && ToosUtils.isStringNotEmpty(String.valueOf(state.result))) {
									PhotoState photoState = gson.fromJson(response.result, PhotoState.class);
									if (photoState.result != null && photoState.result.size() != 0) {
										for (int i = 0; i < photoState.result.size(); i++) {
											photoEntities.add(photoState.result.get(i));
										}
										// The right arrow counts the icon too: the icon plus 8
										// photos makes 9 and shows it, while the icon plus 7 makes
										// 8 and hides it.
										if (photoEntities.size() > 8) {
											imageRig.setVisibility(View.VISIBLE);
										} else {
											imageRig.setVisibility(View.GONE);
										}
										// The early return still passes through finally, so the
										// adapter is notified on this path as well.
										return;
									}
								}
							} else if (Constant.TOKEN_ERR.equals(state.msg)) {
								ToosUtils.Relogin(NearBayDetailActivity.this);
							} else {
								ToastUtils.displayShortToast(NearBayDetailActivity.this, String.valueOf(state.result));
							}
						}catch (Exception e) {
							ToastUtils.displaySendFailureToast(NearBayDetailActivity.this);
						} finally {
							// Runs on every exit from onSuccess, including the return and
							// exceptions, so the grid always reflects the list.
							adapter.notifyDataSetChanged();
						}
					}
				});
	}
	
	/**
	 * 删除好友
	 * @param entity
	 */
	private void delFriend(final NearBayDetailEntity entity) {
		// On success the friend is removed from the local store, the app-wide friends copy is
		// refreshed, and the screen is closed.
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(NearBayDetailActivity.this));
		rp.addBodyParameter("friendsId", entity.id);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/friends/releaseFriends", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(NearBayDetailActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try{
							Gson gson = new Gson();
							LogManager.LogShow("----", response.result, 112);
							ReturnState state = gson.fromJson(response.result, ReturnState.class);
							if (Constant.RETURN_OK.equals(state.msg)) {
								ToastUtils.displayShortToast(NearBayDetailActivity.this, state.result);
								friendUtils.delFriendById(entity.id);
								MyApplication.getInstance().setFriends(); //存入全局对象
								finish();
							} else if (Constant.TOKEN_ERR.equals(state.msg)) {
								ToosUtils.Relogin(NearBayDetailActivity.this);
							} else {
								ToastUtils.displayShortToast(NearBayDetailActivity.this, state.result);
							}
						}catch (Exception e) {
							ToastUtils.displaySendFailureToast(NearBayDetailActivity.this);
						}
					}
				});
	}
	
	/**
	 * 加入黑名单
	 * @param entity
	 */
	private void balckFriend(final NearBayDetailEntity entity) {
		// The request sends blacklistUserId; on success the screen closes, and the local friend
		// store is not changed here.
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(NearBayDetailActivity.this));
		rp.addBodyParameter("blacklistUserId", entity.id);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/blacklist/save", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(NearBayDetailActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try{
							Gson gson = new Gson();
							LogManager.LogShow("----", response.result, 112);
							ReturnState state = gson.fromJson(response.result, ReturnState.class);
							if (Constant.RETURN_OK.equals(state.msg)) {
								ToastUtils.displayShortToast(NearBayDetailActivity.this, state.result);
								finish();
							} else if (Constant.TOKEN_ERR.equals(state.msg)) {
								ToosUtils.Relogin(NearBayDetailActivity.this);
							} else {
								ToastUtils.displayShortToast(NearBayDetailActivity.this, state.result);
							}
						}catch (Exception e) {
							ToastUtils.displaySendFailureToast(NearBayDetailActivity.this);
						}
					}
				});
	}
	
	/**
	 * 举报
	 * @param entity
	 * @param content
	 */
	private void report(NearBayDetailEntity entity, String content) {
		// The request sends reportUserId and the report text; on success the screen closes, as
		// with delete and blacklist.
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(NearBayDetailActivity.this));
		rp.addBodyParameter("reportUserId", entity.id);
		rp.addBodyParameter("content", content);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/report/save", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(NearBayDetailActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try{
							Gson gson = new Gson();
							LogManager.LogShow("----", response.result, 112);
							ReturnState state = gson.fromJson(response.result, ReturnState.class);
							if (Constant.RETURN_OK.equals(state.msg)) {
								ToastUtils.displayShortToast(NearBayDetailActivity.this, state.result);
								finish();
							} else if (Constant.TOKEN_ERR.equals(state.msg)) {
								ToosUtils.Relogin(NearBayDetailActivity.this);
							} else {
								ToastUtils.displayShortToast(NearBayDetailActivity.this, state.result);
							}
						}catch (Exception e) {
							ToastUtils.displaySendFailureToast(NearBayDetailActivity.this);
						}
					}
				});
	}
}
