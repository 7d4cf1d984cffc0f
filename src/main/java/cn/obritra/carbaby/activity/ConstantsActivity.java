/*
 * Shows the user's contacts in two tabs, a friend list with a letter side bar and a list of car
 * teams, and opens a chat when an entry is tapped. Selecting a tab fetches that list from the
 * server once. The fetch writes the parsed entries to local storage through FriendUtils or
 * TeamUtils, then reads the list back from the MyApplication singleton and binds a new adapter. A
 * null list field means the list still has to be fetched; the fetch methods set it to an empty
 * list at once and back to null on network failure, so a later tab switch retries. onResume
 * rebinds the checked tab from the application's lists, and the title bar's extra button opens the
 * blacklist page.
 */
package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.ConstantFridAdapter;
import cn.obritra.carbaby.adapter.ConstantTeamAdapter;
import cn.obritra.carbaby.model.ConstantFrid;
import cn.obritra.carbaby.model.ConstantFridState;
import cn.obritra.carbaby.model.ConstantTeamEntity;
import cn.obritra.carbaby.model.ConstantTeamState;
import cn.obritra.carbaby.model.FriendDB;
import cn.obritra.carbaby.model.Info;
import cn.obritra.carbaby.model.MessageInfo;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.model.TeamDB;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.FriendUtils;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.MyApplication;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.TeamUtils;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.sortlistview.FriendComparator;
import cn.obritra.carbaby.view.sortlistview.SideBar;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人页
 */
public class ConstantsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private RadioGroup group;
	private RadioButton fridrb, teamrb;
	private ListView fridlist, teamlist;
	private TextView title, com_2, dialog;
	/**
	 * pro is shown only while the friend request runs; gv1 holds the friend pane and is hidden
	 * while the team tab is checked.
	 */
	private View pro, gv1;
	private SideBar sideBar;

	/**
	 * Rows currently bound to the friend adapter; null means not yet fetched or the last request
	 * failed, and the friend click listener indexes into this field.
	 */
	private List<FriendDB> friendEntities;
	private List<TeamDB> teamEntities;
	/**
	 * Scratch buffer for parsed friends, cleared on each OK response before being refilled and
	 * written to storage.
	 */
	List<FriendDB> friendDBs = new ArrayList<FriendDB>();
	private ConstantFridAdapter adapter;
	private ConstantTeamAdapter teamAdapter;
	private FriendUtils friendUtils;
	private TeamUtils teamUtils;

	/**
	 * Both helpers must exist before initView, because initView checks the friend tab, which
	 * starts a request whose callback calls friendUtils.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.constants);
		friendUtils = new FriendUtils(this);
		teamUtils = new TeamUtils(this);
		initView();
	}

	/**
	 * The friend branch replaces the adapter only once one exists, that is after the first friend
	 * response has bound the list and its listeners; the team branch always rebinds, falling back
	 * to an empty list.
	 */
	protected void onResume() {
		super.onResume();
		if (group.getCheckedRadioButtonId() == R.id.constants_firend) {
			MyApplication.getInstance().setFriends();
			friendEntities = MyApplication.getInstance().getFriendDBs();
			if (adapter != null) {
				if (friendEntities == null) {
					friendEntities = new ArrayList<FriendDB>();
				}
				// Sorted with the same comparator as after a fetch, so the order does not change
				// when the user returns to this page.
				Collections.sort(friendEntities, new FriendComparator());
				adapter = new ConstantFridAdapter(this, friendEntities);
				fridlist.setAdapter(adapter);
			}
		} else {
			MyApplication.getInstance().setTeams();
			teamEntities = MyApplication.getInstance().getTeamDBs();
			if (teamEntities == null) {
				teamEntities = new ArrayList<TeamDB>();
			}
			teamAdapter = new ConstantTeamAdapter(this, teamEntities);
			teamlist.setAdapter(teamAdapter);
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		group = (RadioGroup) findViewById(R.id.constants_group);
		fridrb = (RadioButton) findViewById(R.id.constants_firend);
		teamrb = (RadioButton) findViewById(R.id.constants_team);
		fridlist = (ListView) findViewById(R.id.constants_firdlist);
		dialog = (TextView) findViewById(R.id.constants_dialog);
		sideBar = (SideBar) findViewById(R.id.constants_sidrbar);
		teamlist = (ListView) findViewById(R.id.constants_teamlist);
		com_2 = (TextView) findViewById(R.id.title_com);
		pro = findViewById(R.id.constants_pro);
		gv1 = findViewById(R.id.constants_gv);
		back.setOnClickListener(this);
		com_2.setOnClickListener(this);
		com_2.setVisibility(View.VISIBLE);
		com_2.setText("黑名单");
		title.setText("联系人");
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Switching tabs toggles which pane is visible; the fetch call returns at once if
				// that list is already loaded.
				if (checkedId == R.id.constants_firend) {
					gv1.setVisibility(View.VISIBLE);
					teamlist.setVisibility(View.GONE);
					getFridsFromURL();
				} else {
					gv1.setVisibility(View.GONE);
					teamlist.setVisibility(View.VISIBLE);
					getTeamsFromURL();
				}
			}
		});
		teamlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
				// Team chats pass the team id as both receiver id and receiver IM id, and add
				// chatType 2, which the friend click handler does not set.
				Intent intent = new Intent(ConstantsActivity.this, ChatActivity.class);
				TeamDB entity = teamEntities.get(position);
				Info info = ShareDataTool.getInfoClass(ConstantsActivity.this);
				String sendNickName = info.nickname;
				String receiveNickName = entity.name;
				MessageInfo messageInfo = new MessageInfo(info.userId,
								entity.teamId, info.imUsername, entity.teamId,
								info.icon, entity.icon, sendNickName,
								receiveNickName);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", messageInfo);
				intent.putExtra("chatType", 2);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// Checking the friend button here fires the listener registered above, which shows the
		// friend pane and starts the first friend fetch.
		group.check(R.id.constants_firend);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_com://黑名单
			Intent intent = new Intent(this, BlackListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the stored token to the friends query endpoint, but only while friendEntities is null,
	 * so repeated tab switches reuse loaded data.
	 */
	public void getFridsFromURL() {
		if (friendEntities == null) {//为空，就去服务器请求
			// Set to an empty list before sending, so switching tabs again while this request is
			// pending does not send a second one.
			friendEntities = new ArrayList<FriendDB>();
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("sign", ShareDataTool.getToken(this));
			HttpUtils utils = new HttpUtils();
			// 20 * 1000 gives a 20000 ms timeout.
			utils.configTimeout(20 * 1000);
			utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/friends/query", rp,
							new RequestCallBack<String>() {

								public void onStart() {
									pro.setVisibility(View.VISIBLE);
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									pro.setVisibility(View.GONE);
									// Reset to null so the next switch to the friend tab sends the
									// request again; nothing is rebound, so any earlier adapter
									// stays on screen.
									friendEntities = null;
									ToastUtils.displayFailureToast(ConstantsActivity.this);
								}

								@Override
								public void onSuccess(ResponseInfo<String> result) {
									pro.setVisibility(View.GONE);
									try {
										Gson gson = new Gson();
										LogManager.LogShow("----", result.result,
														112);
										// The body is parsed twice: first into ReturnAllState to
										// read msg and check that result holds something, then
										// into ConstantFridState for the typed friend list.
										ReturnAllState state = gson.fromJson(
														result.result,
														ReturnAllState.class);
										if (Constant.RETURN_OK.equals(state.msg)) {
											friendDBs.clear();
											// A null result, or one ToosUtils reports as empty,
											// leaves friendDBs empty, so the save below clears all
											// stored friends.
											if (state.result != null
															&& ToosUtils.isStringNotEmpty(String
															.valueOf(state.result))) {
												ConstantFridState fridState = gson
																.fromJson(result.result,
																				ConstantFridState.class);
												for (int i = 0; i < fridState.result
																.size(); i++) {
													ConstantFrid entity = fridState.result
																	.get(i);
													FriendDB friend = new FriendDB(
																	entity.friendsUserId,
																	entity.imUserId,
																	entity.nickname,
																	entity.carOwner,
																	entity.icon,
																	entity.meToFriendsRemarkName,
																	entity.friendsToMeRemarkName,
																	entity.code);
													friendDBs.add(friend);
												}
											}
											LogManager.LogShow("-----++",
															friendDBs.toString(),
															112);
											// Deleting before saving replaces the stored friends
											// with exactly this response, so friends removed on
											// the server also disappear locally.
											friendUtils.delAllFriends();
											friendUtils.saveAllFriends(friendDBs);
										} else if (Constant.TOKEN_ERR.equals(state.msg)) {
											ToosUtils
															.Relogin(ConstantsActivity.this);
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										// Runs after success, a rejected msg or an exception:
										// reloads friends through the application, sorts them,
										// binds a new adapter and reattaches the side bar and item
										// listeners to that adapter.
										MyApplication.getInstance().setFriends();
										friendEntities = MyApplication
														.getInstance().getFriendDBs();
										if (friendEntities == null) {
											friendEntities = new ArrayList<FriendDB>();
										}
										sideBar.setTextView(dialog);
										Collections.sort(friendEntities,
														new FriendComparator());
										adapter = new ConstantFridAdapter(
														ConstantsActivity.this,
														friendEntities);
										fridlist.setAdapter(adapter);
										sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
											@Override
											public void onTouchingLetterChanged(String s) {
												// The first character of the touched letter is
												// mapped to the first row of that section; -1 means
												// no friend falls under it, so the list does not
												// scroll.
												int position = adapter
																.getPositionForSection(s
																				.charAt(0));
												if (position != -1) {
													fridlist.setSelection(position);
												}
											}
										});
										fridlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(AdapterView<?> parent,
																							View view, int position,
																							long id) {
												Intent intent = new Intent(
																ConstantsActivity.this,
																ChatActivity.class);
												// Indexes the friendEntities field, the same sorted
												// list handed to the adapter above, so the tapped
												// row and the entity match.
												FriendDB entity = friendEntities
																.get(position);
												Info info = ShareDataTool
																.getInfoClass(ConstantsActivity.this);
												String sendNickName = info.nickname;
												String receiveNickName = entity.nickname;
												// Non-empty remark names override the plain
												// nicknames: a friend with nickname A and
												// friendsToMeRemarkName B opens the chat with
												// receiver name B.
												if (ToosUtils
																.isStringNotEmpty(entity.friendsToMeRemarkName)) {
													receiveNickName = entity.friendsToMeRemarkName;
												}
												if (ToosUtils
																.isStringNotEmpty(entity.meToFriendsRemarkName)) {
													sendNickName = entity.meToFriendsRemarkName;
												}
												MessageInfo messageInfo = new MessageInfo(
																info.userId,
																entity.friendsUserId,
																info.imUsername,
																entity.imUserId,
																info.icon, entity.icon,
																sendNickName,
																receiveNickName);
												Bundle bundle = new Bundle();
												bundle.putSerializable("info", messageInfo);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										});
									}
								}
							});
		}
	}

	/**
	 * Same guard and flow as the friend fetch, against the car team endpoint, but with no progress
	 * indicator, no failure toast and no sorting.
	 */
	public void getTeamsFromURL() {
		if (teamEntities == null) {
			teamEntities = new ArrayList<TeamDB>();
			// Final so the callback can fill it; a new buffer is made for each request.
			final List<TeamDB> teamDBs = new ArrayList<TeamDB>();
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("sign", ShareDataTool.getToken(this));
			HttpUtils utils = new HttpUtils();
			utils.configTimeout(20 * 1000);
			utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carTeam/findCarTeamByUserId", rp,
							new RequestCallBack<String>() {
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									// Reset to null so switching back to the team tab retries; the
									// user sees no message and the old adapter stays.
									teamEntities = null;
								}

								@Override
								public void onSuccess(ResponseInfo<String> result) {
									try {
										Gson gson = new Gson();
										LogManager.LogShow("----", result.result,
														112);
										ReturnAllState state = gson.fromJson(
														result.result,
														ReturnAllState.class);
										if (Constant.RETURN_OK.equals(state.msg)) {
											teamDBs.clear();
											if (state.result != null
															&& ToosUtils.isStringNotEmpty(String
															.valueOf(state.result))) {
												ConstantTeamState teamState = gson
																.fromJson(result.result,
																				ConstantTeamState.class);
												for (int i = 0; i < teamState.result
																.size(); i++) {
													ConstantTeamEntity entity = teamState.result
																	.get(i);
													TeamDB team = new TeamDB(
																	entity.id,
																	entity.icon,
																	entity.name,
																	entity.teamLeader,
																	entity.count,
																	entity.province,
																	entity.city,
																	entity.address);
													teamDBs.add(team);
												}
											}
											// Delete then save replaces every stored team with
											// this response; an empty result clears them all.
											teamUtils.delAllTeams();
											teamUtils.saveAllTeams(teamDBs);
										} else if (Constant.TOKEN_ERR.equals(state.msg)) {
											ToosUtils.Relogin(ConstantsActivity.this);
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										// Runs on every parsed or failed parse outcome, rebinding
										// the team list from the application's data, or an empty
										// list if it has none.
										MyApplication.getInstance().setTeams();
										teamEntities = MyApplication.getInstance()
														.getTeamDBs();
										if (teamEntities == null) {
											teamEntities = new ArrayList<TeamDB>();
										}
										teamAdapter = new ConstantTeamAdapter(
														ConstantsActivity.this,
														teamEntities);
										teamlist.setAdapter(teamAdapter);
									}
								}
							});
		}
	}
}
