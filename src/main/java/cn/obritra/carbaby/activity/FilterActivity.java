/*
 * Lets the user pick filters for nearby people by sex, car ownership and service type, presets the
 * radio groups from the sex, car and service extras it is started with, and returns the choices in
 * the same three extras as an OK result. Codes are mapped the same way in both directions, so a
 * returned result passed back in restores the same selection.
 */
package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.activity.fragment.NearBayFragment;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.DensityUtil;

/**
 * 附近的人中筛选的页面
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener {
	private TextView title, com;
	private ImageView back;
	private RadioGroup sexrg, carrg, canrg;
	private RadioButton sexall, man, women, carall, carcar, canall, pin, zu,
					dai, shou;
	private int width;
	String sex = null;
	String car = null;
	String service = null;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		width = DensityUtil.getScreenWidth(this);
		setContentView(R.layout.filter);
		initView();
	};

	private void initView() {
		// Missing extras are null and fall through to the all branches below.
		sex = getIntent().getStringExtra("sex");
		car = getIntent().getStringExtra("car");
		service = getIntent().getStringExtra("service");
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		com = (TextView) findViewById(R.id.title_com);
		sexrg = (RadioGroup) findViewById(R.id.filter_sex_rg);
		sexall = (RadioButton) findViewById(R.id.filter_sex_all);
		man = (RadioButton) findViewById(R.id.filter_sex_man);
		women = (RadioButton) findViewById(R.id.filter_sex_women);
		carrg = (RadioGroup) findViewById(R.id.filter_car_rg);
		carall = (RadioButton) findViewById(R.id.filter_car_all);
		carcar = (RadioButton) findViewById(R.id.filter_car_car);
		canrg = (RadioGroup) findViewById(R.id.filter_can_rg);
		canall = (RadioButton) findViewById(R.id.filter_can_all);
		pin = (RadioButton) findViewById(R.id.filter_can_pin);
		zu = (RadioButton) findViewById(R.id.filter_can_zu);
		dai = (RadioButton) findViewById(R.id.filter_can_dai);
		shou = (RadioButton) findViewById(R.id.filter_can_zhuan);
		back.setOnClickListener(this);
		com.setOnClickListener(this);
		com.setVisibility(View.VISIBLE);
		com.setText("确认");
		title.setText("自定义筛选");
		// "0" selects male and "1" female; anything else, null included, selects all.
		if ("0".equals(sex)) {
			sexrg.check(R.id.filter_sex_man);
		} else if ("1".equals(sex)) {
			sexrg.check(R.id.filter_sex_women);
		} else {
			sexrg.check(R.id.filter_sex_all);
		}
		// "2" is the only car value that selects the car option.
		if ("2".equals(car)) {
			carrg.check(R.id.filter_car_car);
		} else {
			carrg.check(R.id.filter_car_all);
		}
		// Service codes match by index in Constant.SERVICE_CODE: 0 to filter_can_pin, 1 to
		// filter_can_zhuan, 2 to filter_can_dai, 3 to filter_can_zu; the confirm handler uses the
		// same pairing.
		if (Constant.SERVICE_CODE[0].equals(service)) {
			canrg.check(R.id.filter_can_pin);
		} else if (Constant.SERVICE_CODE[1].equals(service)) {
			canrg.check(R.id.filter_can_zhuan);
		} else if (Constant.SERVICE_CODE[2].equals(service)) {
			canrg.check(R.id.filter_can_dai);
		} else if (Constant.SERVICE_CODE[3].equals(service)) {
			canrg.check(R.id.filter_can_zu);
		} else {
			canrg.check(R.id.filter_can_all);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_com:
			// The intent only carries result data through setResult and is never started, so the
			// class it names is not launched.
			Intent intent = new Intent(this, NearBayFragment.class);
			if (sexrg.getCheckedRadioButtonId() == R.id.filter_sex_man) {
				sex = "0";
			} else if (sexrg.getCheckedRadioButtonId() == R.id.filter_sex_women) {
				sex = "1";
			} else {
				// Choosing all returns an empty string rather than null, so the caller always
				// receives all three extras.
				sex = "";
			}
			if (carrg.getCheckedRadioButtonId() == R.id.filter_car_car) {
				car = "2";
			} else {
				car = "";
			}
			if (canrg.getCheckedRadioButtonId() == R.id.filter_can_pin) {
				service = Constant.SERVICE_CODE[0];
			} else if (canrg.getCheckedRadioButtonId() == R.id.filter_can_zhuan) {
				service = Constant.SERVICE_CODE[1];
			} else if (canrg.getCheckedRadioButtonId() == R.id.filter_can_dai) {
				service = Constant.SERVICE_CODE[2];
			} else if (canrg.getCheckedRadioButtonId() == R.id.filter_can_zu) {
				service = Constant.SERVICE_CODE[3];
			} else {
				service = "";
			}
			intent.putExtra("sex", sex);
			intent.putExtra("car", car);
			intent.putExtra("service", service);
			// The caller gets RESULT_OK with the extras; the back button finishes without setting
			// a result, leaving the caller's filters unchanged.
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
