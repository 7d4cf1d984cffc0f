package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.activity.fragment.CarbayFragment;
import cn.obritra.carbaby.activity.fragment.MessageFragment;
import cn.obritra.carbaby.activity.fragment.NearBayFragment;
import cn.obritra.carbaby.activity.fragment.PersonFragment;

/**
 * 主界面：附近、车宝、消息、我的 四个标签；菜单里是创建车队、加入车队、查找用户、我的宝贝
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private static final int[] TABS = { R.id.main_tab_near, R.id.main_tab_carbay, R.id.main_tab_message,
			R.id.main_tab_person };
	private Fragment[] fragments;
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		fragments = new Fragment[] { new NearBayFragment(), new CarbayFragment(), new MessageFragment(),
				new PersonFragment() };
		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
		tabs.setOnCheckedChangeListener(this);
		tabs.check(R.id.main_tab_near);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] == checkedId && i != current) {
				showTab(i);
			}
		}
	}

	/** 显示第 index 个标签，隐藏当前的；“我的”再次显示时刷新个人信息 */
	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
		}
		if (fragments[index].isAdded()) {
			ft.show(fragments[index]);
			refushPerson(index);
		} else {
			ft.add(R.id.main_content, fragments[index]);
		}
		ft.commit();
		current = index;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从个人资料等界面回来时刷新“我的”
		refushPerson(current);
	}

	private void refushPerson(int index) {
		if (index == 3 && fragments[3].getView() != null) {
			((PersonFragment) fragments[3]).refush();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "创建车队");
		menu.add(0, 2, 0, "加入车队");
		menu.add(0, 3, 0, "查找用户");
		menu.add(0, 4, 0, "我的宝贝");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?>[] screens = { CarTeamCreateActivity.class, CarTeamJoinActivity.class, SearchFridsActivity.class,
				CarbayFansActivity.class };
		int id = item.getItemId();
		if (id < 1 || id > screens.length) {
			return super.onOptionsItemSelected(item);
		}
		startActivity(new Intent(this, screens[id - 1]));
		return true;
	}
}
