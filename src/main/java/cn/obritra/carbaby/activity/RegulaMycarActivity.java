/*
 * Collects a car's plate, engine and frame numbers plus a chosen model so that violation notices
 * can be pushed, and saves them to the server. The plate's province prefix comes back through the
 * handler from CarShenDialog, the city from CityListActivity and the model from CarListActivity.
 * Saving validates the form, copies the fields and the selected CarEntity into a
 * CarOwnerProveEntity, and posts it as JSON together with the stored token. A successful save
 * locks the inputs, relabels the title button to 编辑 and closes the screen.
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
import cn.obritra.carbaby.model.CarEntity;
import cn.obritra.carbaby.model.CarOwnerProveEntity;
import cn.obritra.carbaby.model.CityEntity;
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

public class RegulaMycarActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private TextView com_2;
	private ImageView back;

	private TextView carshen;
	private TextView cityName;
	private LinearLayout carlin;
	private EditText carNo;
	private EditText enginecar;
	private LinearLayout layout;
	private EditText carframe;
	private ImageView carImage;
	private TextView carName;
	private ImageView explain;

	/**
	 * Model returned by CarListActivity; updateInfo reads its id, name and logo, so a model must
	 * have been picked before saving.
	 */
	private CarEntity carEntity;
	/**
	 * Payload object, created lazily on the first save and reused on later attempts, so its fields
	 * are overwritten each time rather than rebuilt.
	 */
	private CarOwnerProveEntity entity;
	/**
	 * Progress view, shown when a request starts and hidden on both failure and success.
	 */
	private View pro;
	private View gv;
	private BitmapUtils bitmapUtils;
	/**
	 * Default province prefix shown before the user picks one, so the prefix check in updateInfo
	 * passes unless the text is later cleared.
	 */
	private String province = "京";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regula_mycar);
		bitmapUtils = new BitmapUtils(this);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		com_2 = (TextView) findViewById(R.id.title_com);
		carshen = (TextView) findViewById(R.id.mycar_number_shen);
		cityName = (TextView) findViewById(R.id.mycar_city_carname);
		carlin = (LinearLayout) findViewById(R.id.mycar_city_lin);
		carNo = (EditText) findViewById(R.id.mycar_number_no);
		enginecar = (EditText) findViewById(R.id.mycar_enginecar);
		explain = (ImageView) findViewById(R.id.mycar_explain);
		layout = (LinearLayout) findViewById(R.id.mycar_carstyle_lin);
		carframe = (EditText) findViewById(R.id.mycar_carframe);
		carImage = (ImageView) findViewById(R.id.mycar_carstyle_carimage);
		carName = (TextView) findViewById(R.id.mycar_carstyle_carname);
		pro = findViewById(R.id.mycar_pro);
		gv = findViewById(R.id.mycar_gv);
		// The prefix view starts showing the default so that it matches the province field.
		carshen.setText(province);
		title.setText("违章推送");

		back.setOnClickListener(this);
		com_2.setText("保存");
		com_2.setVisibility(View.VISIBLE);
		com_2.setOnClickListener(this);
		carshen.setOnClickListener(this);
		layout.setOnClickListener(this);
		carlin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		case R.id.title_com:
			// The button reads 保存 at first, so the first tap goes straight to updateInfo; only
			// after a successful save labels it 编辑 does a tap re-enable the inputs and switch the
			// label to 提交, and the next tap saves again.
			if ("编辑".equals(ToosUtils.getTextContent(com_2))) {
				layout.setEnabled(true);
				carshen.setEnabled(true);
				carNo.setEnabled(true);
				enginecar.setEnabled(true);
				carframe.setEnabled(true);
				com_2.setText("提交");
			} else {
				updateInfo();
			}

			break;
		case R.id.mycar_number_shen:
			// The dialog gets this activity's handler, which applies a province message when one
			// with what 17 arrives.
			new CarShenDialog(RegulaMycarActivity.this, handler);
			break;
		case R.id.mycar_carstyle_lin:
			Intent intent = new Intent(this, CarListActivity.class);
			startActivityForResult(intent, 10);
			break;
		case R.id.mycar_city_lin:
			startActivityForResult(new Intent(this, CityListActivity.class), 11);
			break;
		}
	}

	/**
	 * Runs on the main thread; a message with what 17 carries the picked province as a String,
	 * which both updates the field and is shown on the plate-prefix view. Other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				province = (String) msg.obj;
				carshen.setText(province);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 is the city picker and 10 is the model picker, matching the codes passed
		// in onClick; a cancelled pick (any result other than RESULT_OK) leaves the form
		// unchanged.
		switch (requestCode) {
		case 11:
			if (resultCode == RESULT_OK) {
				cityName.setText(((CityEntity) data.getSerializableExtra("city")).cityName);
			}
			break;
		case 10:
			if (resultCode == RESULT_OK) {
				carEntity = (CarEntity) data.getSerializableExtra("car");
				// A missing car extra is ignored, which keeps the previous model, if any, on
				// screen.
				if (carEntity != null) {
					bitmapUtils.display(carImage, carEntity.getLogo());
					carName.setText(carEntity.getName());
				}
			}
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: model name, then
	 * plate prefix, then plate number. Engine and frame numbers are sent even when empty.
	 */
	private void updateInfo() {
		if (entity == null) {
			entity = new CarOwnerProveEntity();
		}

		if (!ToosUtils.isTextNotEmpty(carName)) {
			ToastUtils.displayShortToast(RegulaMycarActivity.this, "请选择车型！");
			return;
		}

		if (!ToosUtils.isTextNotEmpty(carshen)) {
			ToastUtils.displayShortToast(RegulaMycarActivity.this, "请填写车牌信息！");
			return;
		}

		if (!ToosUtils.isTextNotEmpty(carNo)) {
			ToastUtils.displayShortToast(RegulaMycarActivity.this, "请填写车牌信息！");
			return;
		}

		// These reads assume carEntity was set by the model picker; the carName check above is the
		// only guard.
		entity.carModelId = carEntity.getId();
		entity.carModelName = carEntity.getName();
		entity.carModelLogo = carEntity.getLogo();
		entity.provinceCode = ToosUtils.getTextContent(carshen);
		entity.carLiceneNum = ToosUtils.getTextContent(carNo);
		entity.engineNum = ToosUtils.getTextContent(enginecar);
		entity.carFrameNum = ToosUtils.getTextContent(carframe);

		Gson gson = new Gson();

		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(RegulaMycarActivity.this));
		// The whole entity goes as one JSON string field alongside the token in sign.
		rp.addBodyParameter("carOwnerProverReVoStr", gson.toJson(entity));
		LogManager.LogShow("user", gson.toJson(entity), 113);
		HttpUtils utils = new HttpUtils();
		// Timeout of 20000 ms, i.e. 20 seconds.
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carOwnerProver/saveCarOwnerProver", rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String message) {
				pro.setVisibility(View.GONE);

				ToastUtils.displayFailureToast(RegulaMycarActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson = new Gson();

					LogManager.LogShow("----", responseInfo.result, 112);
					ReturnState state = gson.fromJson(responseInfo.result, ReturnState.class);
					// The response's msg selects the outcome: RETURN_OK locks the form, TOKEN_ERR
					// sends the user to log in again, and any other value shows the server's
					// result text.
					if (Constant.RETURN_OK.equals(state.msg)) {
						layout.setEnabled(false);
						carshen.setEnabled(false);
						carNo.setEnabled(false);
						enginecar.setEnabled(false);
						carframe.setEnabled(false);
						com_2.setText("编辑");
						// The inputs are disabled and the label reset before finishing; the toast
						// is still shown because it uses the activity context already held.
						finish();
						ToastUtils.displayShortToast(RegulaMycarActivity.this, state.result);
					} else if (Constant.TOKEN_ERR.equals(state.msg)) {
						ToosUtils.Relogin(RegulaMycarActivity.this);
					} else {
						ToastUtils.displayShortToast(RegulaMycarActivity.this, state.result);
					}
				} catch (Exception e) {
					ToastUtils.displaySendFailureToast(RegulaMycarActivity.this);
				}
			}
		});
	}
}
