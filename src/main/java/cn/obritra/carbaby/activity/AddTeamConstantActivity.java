/*
 * Lets the user pick friends from the app's cached friend list and hands the chosen people back to
 * the calling screen as a list of CarTeamMebEntity under the "entity" extra. initView reads the
 * "flag" and "entity" extras and binds the views. initData then builds one AddFriendEntity row per
 * cached friend, preselects the ones already in the passed-in list, sorts the rows and wires the
 * side bar to jump through the list. initView must run first because initData uses mebEntities,
 * sideBar and dialog. When the done button is pressed, onClick rebuilds mebEntities from the
 * selected rows according to the flag.
 */
package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.AddConstantFridAdapter;
import cn.obritra.carbaby.model.AddFriendEntity;
import cn.obritra.carbaby.model.CarTeamMebEntity;
import cn.obritra.carbaby.model.FriendDB;
import cn.obritra.carbaby.model.Info;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.MyApplication;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.view.sortlistview.AddFriendComparator;
import cn.obritra.carbaby.view.sortlistview.SideBar;
import cn.obritra.carbaby.view.sortlistview.SideBar.OnTouchingLetterChangedListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AddTeamConstantActivity extends BaseActivity implements
		OnClickListener {

	private ImageView back;
	private TextView title;
	private ListView fridlist;
	private SideBar sideBar;
	private TextView dialog, com;
	private AddConstantFridAdapter adapter;
	private View pro, gv1;
	private List<CarTeamMebEntity> mebEntities;
	private LinkedList<AddFriendEntity> friendEntities;
	private int flag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addconstants);
		initView();
		initData();
	}

	private void initView() {
		// Defaults to 1 when the caller sent no "flag" extra; onClick's branches depend on this
		// value.
		flag = getIntent().getIntExtra("flag", 1);
		// The extra is absent or null on a fresh selection, so it is replaced by an empty list
		// below; initData's matching loop and onClick's clear both need a non-null list.
		mebEntities = (List<CarTeamMebEntity>) getIntent().getSerializableExtra(
				"entity");
		friendEntities = new LinkedList<AddFriendEntity>();
		if (mebEntities == null) {
			mebEntities = new LinkedList<CarTeamMebEntity>();
		}

		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		fridlist = (ListView) findViewById(R.id.addconstants_firdlist);
		dialog = (TextView) findViewById(R.id.addconstants_dialog);
		sideBar = (SideBar) findViewById(R.id.addconstants_sidrbar);
		pro = findViewById(R.id.addconstants_pro);
		gv1 = findViewById(R.id.addconstants_gv);
		com = (TextView) findViewById(R.id.title_com);
		com.setText("完成");
		com.setVisibility(View.VISIBLE);
		com.setOnClickListener(this);
		back.setOnClickListener(this);
		title.setText("联系人");
	}

	private void initData() {
		List<FriendDB> friendDBs = MyApplication.getInstance().getFriendDBs();
		if (friendDBs == null) {
			friendDBs = new ArrayList<FriendDB>();
		}
		for (int i = 0; i < friendDBs.size(); i++) {
			FriendDB entity = friendDBs.get(i);
			// It is true when the friend is already in the passed-in
			// member list, so that friend starts out selected.
			boolean selected = false;
			// Matches by comparing friendsUserId with each member's userId.
			for (int k = 0; k < mebEntities.size(); k++) {
				if (entity.friendsUserId
						.equals(mebEntities.get(k).userId)) {
					selected = true;
				}
			}
			AddFriendEntity entity2 = new AddFriendEntity(
					entity.friendsUserId,
					entity.imUserId, entity.nickname, entity.carOwner, entity.icon,
					entity.meToFriendsRemarkName,
					entity.friendsToMeRemarkName, entity.code,
					selected);
			friendEntities.add(entity2);
		}
		// Sorting happens after the rows are built, so the adapter and the side-bar positions see
		// the comparator's order.
		Collections.sort(friendEntities, new AddFriendComparator());
		sideBar.setTextView(dialog);
		adapter = new AddConstantFridAdapter(this, friendEntities);
		fridlist.setAdapter(adapter);
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is looked up; -1 means no row
				// falls under that letter, so the list is left where it is.
				int position = adapter.getPositionForSection(s
						.charAt(0));
				if (position != -1) {
					fridlist.setSelection(position);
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
			// The passed-in list is reused and emptied, so the result holds only what is selected
			// now, not the old selection plus new picks.
			mebEntities.clear();
			// Mode 1 puts the current user first as TEAMLAEDER, then every selected row as
			// TEAMMEMBER.
			if (flag == 1) {
				Info info = ShareDataTool.getInfoClass(this);
				CarTeamMebEntity mebEntity1 = new CarTeamMebEntity(
						info.userId, info.icon,
						info.nickname, Constant.TEAMLAEDER, null);
				mebEntities.add(mebEntity1);
				for (int i = 0; i < friendEntities.size(); i++) {
					if (friendEntities.get(i).flag) {
						AddFriendEntity friendEntity = friendEntities.get(i);
						CarTeamMebEntity mebEntity = new CarTeamMebEntity(
								friendEntity.friendsUserId, friendEntity.icon,
								friendEntity.nickname, Constant.TEAMMEMBER, null);
						mebEntities.add(mebEntity);
					}
				}
				// The leader is always added, so a size below 2 means no friend was picked; for
				// example, leader plus two selected friends gives size 3 and is returned.
				if (mebEntities.size() < 2) {
					ToastUtils.displayShortToast(this, "请选择要添加成员！");
				} else {
					Intent intent = new Intent(this,
							CarTeamCreate2Activity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("entity",
							(Serializable) mebEntities);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if (flag == 2) {
				for (int i = 0; i < friendEntities.size(); i++) {
					if (friendEntities.get(i).flag) {
						AddFriendEntity friendEntity = friendEntities.get(i);
						CarTeamMebEntity mebEntity = new CarTeamMebEntity(
								friendEntity.friendsUserId, friendEntity.icon,
								friendEntity.nickname, Constant.TEAMMEMBER, null);
						mebEntities.add(mebEntity);
					}
				}
				if (mebEntities.size() == 0) {
					ToastUtils.displayShortToast(this, "请选择要添加成员！");
				} else {
					Intent intent = new Intent(this,
							CarTeamLeadDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("entity",
							(Serializable) mebEntities);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

			break;

		default:
			break;
		}
	}
}
