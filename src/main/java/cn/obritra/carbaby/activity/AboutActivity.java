/*
 * Shows the app's About screen, with a title, the installed version name and a back button that
 * closes the screen. The version is read from the package manager when the views are set up.
 */
package cn.obritra.carbaby.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;

/**
 * 关于：应用名称、版本号和简介
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView title, version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initView();
	}

	/**
	 * Binds the shared title bar and the version label, then fills them in.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		version = (TextView) findViewById(R.id.about_version);
		back.setOnClickListener(this);
		title.setText("关于");
		// 版本号取自安装包信息
		try {
			// The version name comes from the installed package, so it matches the build without a
			// hardcoded string. If the lookup throws, the label keeps the text it has in the
			// layout.
			version.setText("版本 " + getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title-bar back arrow is handled here; other ids fall through and do nothing.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
