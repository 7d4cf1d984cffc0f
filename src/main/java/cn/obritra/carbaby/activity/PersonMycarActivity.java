/*
 * Runs the car-owner verification screen, which loads the user's saved record, shows it read-only,
 * and lets the user edit and resubmit it. onCreate builds the views and then starts getInfo. If a
 * record exists, its fields are filled in and locked, and the title button switches to "编辑".
 * Tapping that button unlocks the form, and tapping it again as "提交" runs updateInfo, which
 * validates the form and posts the record. Three values are shared between these steps: entity
 * (the loaded record), carEntity (a model picked in CarListActivity) and province (set by the
 * province dialog through handler).
 */
package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.dialog.CarShenDialog;
import cn.obritra.carbaby.dialog.ViolaDialog;
import cn.obritra.carbaby.model.CarEntity;
import cn.obritra.carbaby.model.CarOwnerProveEntity;
import cn.obritra.carbaby.model.CarOwnerProveState;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.model.ReturnState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class PersonMycarActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back,explain,frameexplain;
	private TextView title,com_2,carshen;
	private TextView carName;
	private ImageView carImage;
	private BitmapUtils bitmapUtils;
	private EditText carNo,enginecar,carframe;
	private LinearLayout layout;
	private View pro,gv;
	/**
	 * Default province label shown until the server record or a dialog choice replaces it.
	 */
	private String province = "京";
	/**
	 * Stays null until CarListActivity returns a model, so a saved record's model is kept unless
	 * the user picks a new one.
	 */
	private CarEntity carEntity;
	/**
	 * Stays null when the server returns no record; updateInfo then creates an empty one.
	 */
	private CarOwnerProveEntity entity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycar);
		// Created before getInfo runs because the load callback and onActivityResult both use it
		// to show logos.
		bitmapUtils = new BitmapUtils(this);
		initView();
		// Called after initView because the request callbacks write straight into the views it
		// looks up.
		getInfo();
	}
	/**
	 * 初始化UI
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		com_2 = (TextView) findViewById(R.id.title_com);
		carshen = (TextView) findViewById(R.id.mycar_number_shen);
		carNo = (EditText) findViewById(R.id.mycar_number_no);
		enginecar = (EditText) findViewById(R.id.mycar_enginecar);
		explain = (ImageView) findViewById(R.id.mycar_explain);
		frameexplain = (ImageView) findViewById(R.id.mycar_frameexplain);
		layout = (LinearLayout) findViewById(R.id.mycar_carstyle_lin);
		carframe = (EditText) findViewById(R.id.mycar_carframe);
		carImage = (ImageView) findViewById(R.id.mycar_carstyle_carimage);
		carName = (TextView) findViewById(R.id.mycar_carstyle_carname);
		pro = findViewById(R.id.mycar_pro);
		gv = findViewById(R.id.mycar_gv);
		carshen.setText(province);
		// 初始化标题
		title.setText("车主认证");
		back.setOnClickListener(this);
		// 初始化右侧提交按钮
		com_2.setText("提交");
		com_2.setVisibility(View.VISIBLE);
		com_2.setOnClickListener(this);
		// 其余可点击项
		carshen.setOnClickListener(this);
		layout.setOnClickListener(this);
		explain.setOnClickListener(this);
		frameexplain.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.mycar_carstyle_lin:
			intent = new Intent(this, CarListActivity.class);
			// Request code 10 is the value that onActivityResult checks for.
			startActivityForResult(intent, 10);
			break;
			
		case R.id.mycar_number_shen:
			// The dialog reports the user's pick back through handler, not through a return value.
			new CarShenDialog(PersonMycarActivity.this,handler);
			break;
			
		case R.id.mycar_explain:
			new ViolaDialog(PersonMycarActivity.this);
			break;
		
		case R.id.mycar_frameexplain:
			new ViolaDialog(PersonMycarActivity.this);
			break;
			
		case R.id.title_back:
			PersonMycarActivity.this.finish();
			break;
			
		// The button's text works as the mode flag: "编辑" means a saved record is locked, so this
		// unlocks it and leaves without submitting.
		case R.id.title_com:
			// 编辑状态下切回可编辑，否则提交
			if("编辑".equals(ToosUtils.getTextContent(com_2))){
				layout.setEnabled(true);
				carshen.setEnabled(true);
				carNo.setEnabled(true);
				enginecar.setEnabled(true);
				carframe.setEnabled(true);
				com_2.setText("提交");
				break;
			}
			updateInfo();
			break;
		default :
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case 10:
			// A cancelled pick leaves the earlier carEntity and its displayed model unchanged.
			if(resultCode == RESULT_OK){
				carEntity = (CarEntity)data.getSerializableExtra("car");
				if(carEntity != null){
					// Only updates the display; the model's id, name and logo are copied into
					// entity later, in updateInfo.
					bitmapUtils.display(carImage, carEntity.getLogo());
					carName.setText(carEntity.getName());
				}
			}
			break;
			default :
				break;
			}
	}
	
	private void getInfo(){
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(PersonMycarActivity.this));
		HttpUtils utils = new HttpUtils();
		// Timeout of 20000 ms, which is 20 seconds; the save request uses the same value.
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carOwnerProver/selectCarOwnerProveByUserId", rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// While loading, the spinner replaces the form; on failure both stay hidden, so
				// the form never appears.
				pro.setVisibility(View.VISIBLE);
				gv.setVisibility(View.GONE);
				super.onStart();
			}
			@Override
			public void onFailure(HttpException exception, String message) {
				pro.setVisibility(View.GONE);
				gv.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(PersonMycarActivity.this);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				// The form becomes visible on any reply, even one whose msg is not RETURN_OK.
				gv.setVisibility(View.VISIBLE);
				try{
					Gson gson = new Gson();
					//显示日志
					LogManager.LogShow("----", responseInfo.result, 112);
					// The reply is parsed first as the generic type just to read msg, and is
					// parsed again as CarOwnerProveState only on success.
					ReturnAllState allState = gson.fromJson(responseInfo.result, ReturnAllState.class);
					if (Constant.RETURN_OK.equals(allState.msg)) {
						gv.setVisibility(View.VISIBLE);
						CarOwnerProveState state = gson.fromJson(responseInfo.result, CarOwnerProveState.class);
						entity = state.result;
						// A success reply with no record leaves the form editable with the "提交"
						// button.
						if(entity!=null){
							province  = entity.provinceCode;
							bitmapUtils.display(carImage, entity.carModelLogo);
							carName.setText(entity.carModelName);
							carshen.setText(entity.provinceCode);
							carNo.setText(entity.carLiceneNum);
							enginecar.setText(entity.engineNum);
							carframe.setText(entity.carFrameNum);
							// Locks every input to match the "编辑" button text, the same way a
							// successful save does.
							layout.setEnabled(false);
							carshen.setEnabled(false);
							carNo.setEnabled(false);
							enginecar.setEnabled(false);
							carframe.setEnabled(false);
							com_2.setText("编辑");
						}
					} else if (Constant.TOKEN_ERR.equals(allState.msg)) {
						// 用户凭证失效，重新登录
						ToosUtils.Relogin(PersonMycarActivity.this);
					} else if (!"209".equals(allState.msg)){
						// 失败
						ToastUtils.displayShortToast(PersonMycarActivity.this, allState.result+"");
					} 
				}catch(Exception e){
					// Any exception lands here, including a reply that Gson cannot map to the
					// expected types, and shows a generic send-failure toast.
					e.printStackTrace();
					ToastUtils.displaySendFailureToast(PersonMycarActivity.this);
				}
			}
		});
	}
	
	private void updateInfo() {
		// A blank entity means a first submission sends only the form fields plus any model picked
		// this session.
		if(entity==null)entity = new CarOwnerProveEntity();
		// Only the first empty field is reported, in on-screen order, and both parts of the plate
		// share one message.
		if(!ToosUtils.isTextNotEmpty(carName)){
			ToastUtils.displayShortToast(this, "请选择车型！");
		}else if(!ToosUtils.isTextNotEmpty(carshen)){
			ToastUtils.displayShortToast(this, "请填写车牌信息！");
		}else if(!ToosUtils.isTextNotEmpty(carNo)){
			ToastUtils.displayShortToast(this, "请填写车牌信息！");
		}else if(!ToosUtils.isTextNotEmpty(enginecar)){
			ToastUtils.displayShortToast(this, "请填写发动机号！");
		}else if(!ToosUtils.isTextNotEmpty(carframe)){
			ToastUtils.displayShortToast(this, "请填写车架号！");
		}else{
			// 未重新选择车型时沿用已有的车型信息
			if(carEntity != null){
				// Runs only when a model was picked this session; otherwise the model fields
				// already on a loaded entity are sent unchanged.
				entity.carModelId = carEntity.getId();
				entity.carModelName = carEntity.getName();
				entity.carModelLogo = carEntity.getLogo();
			}
			// The province is read from the label, which the dialog handler and the load both keep
			// equal to province.
			entity.provinceCode = ToosUtils.getTextContent(carshen);
			entity.carLiceneNum = ToosUtils.getTextContent(carNo);
			entity.engineNum = ToosUtils.getTextContent(enginecar);
			entity.carFrameNum = ToosUtils.getTextContent(carframe);
			Gson gson = new Gson();
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("sign", ShareDataTool.getToken(PersonMycarActivity.this));
			// The whole entity goes as one JSON form field, so any loaded fields not shown on the
			// form are sent back as they were.
			rp.addBodyParameter("carOwnerProverReVoStr", gson.toJson(entity));
			LogManager.LogShow("user", gson.toJson(entity), 113);
			HttpUtils utils = new HttpUtils();
			utils.configTimeout(20000);
			utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carOwnerProver/saveCarOwnerProver", rp, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					// Only the spinner is shown here; unlike the load, the form stays visible
					// during a save.
					pro.setVisibility(View.VISIBLE);
					super.onStart();
				}
				@Override
				public void onFailure(HttpException exception, String message) {
					pro.setVisibility(View.GONE);
					ToastUtils.displayFailureToast(PersonMycarActivity.this);
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					pro.setVisibility(View.GONE);
					try{
						Gson gson = new Gson();
						// 显示日志
						LogManager.LogShow("----", responseInfo.result, 112);
						ReturnState state = gson.fromJson(responseInfo.result, ReturnState.class);
						if (Constant.RETURN_OK.equals(state.msg)) {
							// The form is locked as after a load, then the screen closes.
							layout.setEnabled(false);
							carshen.setEnabled(false);
							carNo.setEnabled(false);
							enginecar.setEnabled(false);
							carframe.setEnabled(false);
							com_2.setText("编辑");
							// finish() only schedules the close, so the toast below still shows
							// using this activity's context.
							finish();
							ToastUtils.displayShortToast(PersonMycarActivity.this, state.result);
						} else if (Constant.TOKEN_ERR.equals(state.msg)) {
							// 用户凭证失效，重新登录
							ToosUtils.Relogin(PersonMycarActivity.this);
						} else {
							// 失败
							ToastUtils.displayShortToast(PersonMycarActivity.this, state.result);
						}
					}catch(Exception e){
						// A reply that cannot be parsed keeps the form editable so the user can
						// try the submit again.
						ToastUtils.displaySendFailureToast(PersonMycarActivity.this);
					}
				}
			});
		}
	}
	
	/**
	 * CarShenDialog reports the chosen province as what 17 with a String obj. This updates both
	 * province and the label.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				// The cast relies on the dialog putting a String in obj for what 17.
				province = (String) msg.obj;
				carshen.setText(province);
				break;
			// Messages with any other what value are ignored.
			default:
				break;
			}
		}
	};
}
