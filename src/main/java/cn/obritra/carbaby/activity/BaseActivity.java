/*
 * Base for the app's screens. It registers each activity with the MyApplication singleton for its
 * lifetime and reports resume and pause to MobclickAgent analytics. Subclasses must call through
 * to these overrides.
 */
package cn.obritra.carbaby.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.obritra.carbaby.utils.MyApplication;

import com.umeng.analytics.MobclickAgent;

/**
 * 所有界面的父类：把界面登记到 MyApplication（退出和建队完成时统一关闭），并做友盟统计
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The activity is unregistered before super.onDestroy runs, so the shared list stops
		// holding it before teardown.
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
