/*
 * Second step of creating a car team, which takes the team name, the location entity and an
 * optional icon file path from the launching intent. A grid starts with the current user as
 * leader. Members are added through AddTeamConstantActivity, whose OK result replaces the list,
 * and non-leader members are removed after a confirm dialog. The title button posts the team JSON
 * and the icon to the save endpoint. On success the team is stored through TeamUtils and
 * MyApplication.setTeams() is called, the leader detail screen opens, and
 * MyApplication.finisCreate() is called.
 */
package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.CarTeamCreate2Adapter;
import cn.obritra.carbaby.dialog.CustomeDialog;
import cn.obritra.carbaby.model.CarTeamInfo;
import cn.obritra.carbaby.model.CarTeamMebEntity;
import cn.obritra.carbaby.model.Info;
import cn.obritra.carbaby.model.LocaEntity;
import cn.obritra.carbaby.model.ReturnState;
import cn.obritra.carbaby.model.TeamDB;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.MyApplication;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.TeamUtils;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.MyGridView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车队创建
 */
public class CarTeamCreate2Activity extends BaseActivity implements
		View.OnClickListener {

	private ImageView back;
	private TextView title, com_2;
	private String name, filePath;
	/**
	 * Location passed in by the previous step; createTeam and the success callback read its fields
	 * directly, so the launching intent must carry it.
	 */
	public LocaEntity entity;
	private EditText content;
	private View pro;
	private MyGridView gridView;
	private CarTeamCreate2Adapter adapter;
	/**
	 * Index 0 is the current user as leader; grid positions at or beyond its size are treated as
	 * the add-member cell.
	 */
	private List<CarTeamMebEntity> mebEntities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carteam_create2);

		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		entity = (LocaEntity) intent.getSerializableExtra("entity");
		filePath = intent.getStringExtra("file");
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		com_2 = (TextView) findViewById(R.id.title_com);
		content = (EditText) findViewById(R.id.carteamcre2_text);
		gridView = (MyGridView) findViewById(R.id.carteamcre2_grid);
		pro = findViewById(R.id.carteamcre2_pro);

		title.setText("完善车队信息");
		back.setOnClickListener(this);
		com_2.setOnClickListener(this);
		com_2.setVisibility(View.VISIBLE);
		mebEntities = new ArrayList<>();
		Info info = ShareDataTool.getInfoClass(this);
		CarTeamMebEntity mebEntity = new CarTeamMebEntity(info.userId,
				info.icon, info.nickname, Constant.TEAMLAEDER, null);
		mebEntities.add(mebEntity);
		adapter = new CarTeamCreate2Adapter(CarTeamCreate2Activity.this,
				mebEntities);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A member cell opens that user's detail screen; any other position opens the add
				// screen with the current list, flag 1 and request code 100.
				if (position < mebEntities.size()) {
					Intent intent = new Intent(CarTeamCreate2Activity.this,
							NearBayDetailActivity.class);
					intent.putExtra("id", mebEntities.get(position).userId);
					intent.putExtra("name",
							mebEntities.get(position).nickname);
					startActivity(intent);
				} else {
					Intent intent = new Intent(CarTeamCreate2Activity.this,
							AddTeamConstantActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("entity",
							(Serializable) mebEntities);
					intent.putExtra("flag", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, 100);
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is excluded so the leader cannot be removed; the dialog gets the
				// handler and the position, which case 40 below reads from arg1.
				if (position != 0 && position < mebEntities.size()) {
					@SuppressWarnings("unused")
					CustomeDialog dialog = new CustomeDialog(
							CarTeamCreate2Activity.this, handler,
							"确定删除此成员？", position,-1);
				}
				// Returning true consumes the long press so the item click listener does not also
				// fire.
				return true;
			}
		});
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 40:
				int position = msg.arg1;
				// A position of -1 means no row to remove.
				if (position != -1) {
					mebEntities.remove(position);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any OK result replaces the member
		// list.
		if (resultCode == RESULT_OK) {
			// Both the list and the adapter are replaced, so later clicks and createTeam use the
			// list returned by the add screen.
			mebEntities = (List<CarTeamMebEntity>) data
					.getSerializableExtra("entity");
			adapter = new CarTeamCreate2Adapter(
					CarTeamCreate2Activity.this, mebEntities);
			gridView.setAdapter(adapter);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_com:
			createTeam();
			break;
		}
	}

	private void createTeam() {
		// A description is required; nothing is sent without one.
		if (!ToosUtils.isTextNotEmpty(content)) {
			ToastUtils.displayShortToast(this, "描述不能空！");
			return;
		}
		CarTeamInfo carTeamInfo = new CarTeamInfo();
		carTeamInfo.name = name;
		carTeamInfo.intro = ToosUtils.getTextContent(content);
		carTeamInfo.longitude = entity.longitude;
		carTeamInfo.latitude = entity.latitude;
		carTeamInfo.province = entity.province;
		carTeamInfo.city = entity.city;
		carTeamInfo.address = entity.address;

		// With only the leader in the list, originalMembers stays unset. Only entries whose role
		// is TEAMMEMBER are collected, e.g. [leader, A, B] gives [A.userId, B.userId].
		if (mebEntities.size() > 1) {
			List<String> memberIds = new ArrayList<String>();
			for (int i = 0; i < mebEntities.size(); i++) {
				if (Constant.TEAMMEMBER.equals(mebEntities.get(i).teamLeader)) {
					memberIds.add(mebEntities.get(i).userId);
				}
			}
			carTeamInfo.originalMembers = memberIds;
		}

		Gson gson = new Gson();
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		rp.addBodyParameter("json", gson.toJson(carTeamInfo));
		// The icon part is attached only when the previous step saved a file; otherwise the
		// request carries just sign and json.
		if (ToosUtils.isStringNotEmpty(filePath)) {
			File file = new File(filePath);
			rp.addBodyParameter("icon", file);
		}
		HttpUtils utils = new HttpUtils();
		// Timeout of 20000 ms, i.e. 20 seconds.
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carTeam/save", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(
								CarTeamCreate2Activity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", response.result,
									112);
							ReturnState state = gson.fromJson(response.result,
									ReturnState.class);
							// On RETURN_OK, state.result is used as the new team id; on other
							// replies it is shown as the error text.
							if (Constant.RETURN_OK.equals(state.msg)) {
								ToastUtils.displayShortToast(
										CarTeamCreate2Activity.this, "车队创建成功");

								// The member count is stored as a string of the list size
								// including the leader, e.g. "3" for a leader plus two members.
								TeamDB teamDB = new TeamDB(state.result,
										filePath, name, Constant.TEAMLAEDER,
										String.valueOf(mebEntities.size()),
										entity.province, entity.city,
										entity.address);

								TeamUtils teamUtils = new TeamUtils(
										CarTeamCreate2Activity.this);
								teamUtils.saveTeam(teamDB);
								MyApplication.getInstance().setTeams();

								Intent intent = new Intent(CarTeamCreate2Activity.this,CarTeamLeadDetailActivity.class);
								intent.putExtra("id", state.result);
								intent.putExtra("flag", -1);
								intent.putExtra("name", name);
								startActivity(intent);
								
								
								// Called after the detail screen is started.
								MyApplication.getInstance().finisCreate();
							} else {
								if (Constant.TOKEN_ERR
										.equals(state.msg)) {
									ToosUtils
											.Relogin(CarTeamCreate2Activity.this);
								} else {
									ToastUtils.displayShortToast(
											CarTeamCreate2Activity.this,
											state.result);
								}
							}
						} catch (Exception e) {
							ToastUtils.displaySendFailureToast(
									CarTeamCreate2Activity.this);
						}
					}
				});
	}
}
