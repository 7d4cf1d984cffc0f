package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.ToastUtils;

/**
 * 注册第二步：选择是否有车
 */
public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView title, com_2;
	private RadioGroup rg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register2);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		com_2 = (TextView) findViewById(R.id.title_com);
		rg = (RadioGroup) findViewById(R.id.register2_rg);

		back.setOnClickListener(this);
		com_2.setOnClickListener(this);
		title.setText("选择身份");
		com_2.setText("下一步");
		com_2.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_com:
			int carOwner;
			// 有车：潜在车主（未认证）；没有车：非车主
			if (rg.getCheckedRadioButtonId() == R.id.register2_car) {
				carOwner = Constant.CAR_NOCAR;
			} else if (rg.getCheckedRadioButtonId() == R.id.register2_nocar) {
				carOwner = Constant.CAR_NO;
			} else {
				ToastUtils.displayShortToast(this, "请选择您是否有车");
				break;
			}
			Intent intent = new Intent(this, RegisterActivity3.class);
			intent.putExtra("carOwner", carOwner);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
