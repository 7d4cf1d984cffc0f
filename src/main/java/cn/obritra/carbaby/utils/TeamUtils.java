/*
 * Keeps a local xUtils DbUtils table of TeamDB rows and refreshes it from the server. Each
 * database method wraps one DbUtils call and only prints a DbException, so failures show up as a
 * null result or no change. getTeamsFromURL posts the saved token as sign. On a success response
 * it turns each returned team into a TeamDB, clears the table, saves the new list and asks the
 * application to reload its teams. A token error sends the user back to log in.
 */
package cn.obritra.carbaby.utils;

import android.content.Context;

import cn.obritra.carbaby.model.ConstantTeamEntity;
import cn.obritra.carbaby.model.ConstantTeamState;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.model.TeamDB;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class TeamUtils {

	private DbUtils db;

	private Context context;

	public TeamUtils(Context context) {
		this.context = context;
		// One DbUtils per instance, built from the context, with transactions allowed and debug
		// logging on.
		db = DbUtils.create(this.context);
		db.configAllowTransaction(true);
		db.configDebug(true);
	}

	/**
	 * 保存单个车队
	 * 
	 * @param team
	 */
	public void saveTeam(TeamDB team) {
		try {
			db.save(team);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据车队ID查找车队
	 * 
	 * @param teamId
	 * @return
	 */
	public TeamDB findTeamById(String teamId) {
		TeamDB team = null;
		try {
			List<TeamDB> list = db.findAll(Selector.from(TeamDB.class)
					.where("teamId", "=", teamId));
			// Only the first match is returned when several rows share a teamId; no match or a
			// DbException gives null.
			if (list != null && list.size() != 0)
				team = list.get(0);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return team;
	}

	/**
	 * 更新一个车队根据对象
	 * 
	 * @param team
	 */
	public void updateTeam(TeamDB team) {
		try {
			db.update(team);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除某个车队根据ID
	 * 
	 * @param teamId
	 */
	public void delTeamdById(String teamId) {
		try {
			List<TeamDB> list = db.findAll(Selector.from(TeamDB.class)
					.where("teamId", "=", teamId));
			if (list != null && list.size() != 0)
				db.delete(list.get(0));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取所有车队
	 * 
	 * @return
	 */
	public List<TeamDB> getTeamsFromDB() {
		List<TeamDB> list = null;
		try {
			// Stays null when the query throws, so callers must handle null as well as an empty
			// list.
			list = db.findAll(TeamDB.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 删除所有的车队
	 */
	public void delAllTeams() {
		try {
			db.deleteAll(TeamDB.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存所有车队
	 * 
	 * @param list
	 */
	public void saveAllTeams(List<TeamDB> list) {
		try {
			db.saveAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 访问网络获取我的车队
	 */
	public void getTeamsFromURL() {
		// Filled inside the callback, which captures it, so it must be final.
		final List<TeamDB> list = new ArrayList<TeamDB>();
		RequestParams params = new RequestParams();
		params.addBodyParameter("sign", ShareDataTool.getToken(context));
		HttpUtils http = new HttpUtils();
		// Timeout is in milliseconds, so 20 seconds.
		http.configTimeout(20 * 1000);
		http.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH
				+ "/v1/carTeam/findCarTeamByUserId", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					// A failed request leaves the local table unchanged.
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", response.result, 112);
							// The generic ReturnAllState is parsed first to read msg and check
							// that a result exists before the typed parse.
							ReturnAllState sta = gson.fromJson(response.result,
									ReturnAllState.class);
							if (Constant.RETURN_OK.equals(sta.msg)) {
								list.clear();
								// A result whose text is empty or the word null counts as no
								// teams; the list then stays empty and the table is still cleared
								// below.
								if (sta.result != null
										&& ToosUtils.isStringNotEmpty(String
												.valueOf(sta.result))) {
									// The same body is parsed a second time into ConstantTeamState
									// to get the typed team entities.
									ConstantTeamState info = gson.fromJson(
											response.result,
											ConstantTeamState.class);
									for (int i = 0; i < info.result.size(); i++) {
										ConstantTeamEntity entity = info.result
												.get(i);
										TeamDB teamDB = new TeamDB(entity.id,
												entity.icon, entity.name,
												entity.teamLeader,
												entity.count,
												entity.province,
												entity.city, entity.address);
										list.add(teamDB);
									}
								}
								LogManager.LogShow("-----++", list.toString(),
										112);
								// 用服务器的车队替换本地车队
								delAllTeams();
								// Runs after the delete; if saving throws, the exception is only
								// printed and the table stays empty until the next successful
								// fetch.
								saveAllTeams(list);
								// Tells the application to reload its teams, skipped when
								// getInstance returns null.
								if (MyApplication.getInstance() != null) {
									MyApplication.getInstance().setTeams();
								}

							} else if (Constant.TOKEN_ERR.equals(sta.msg)) {
								// A token error clears the saved login and restarts at the launch
								// screen.
								ToosUtils.Relogin(context);
							}

						} catch (Exception e) {
							// Any exception, including malformed JSON, is printed; if it happens
							// before the delete, the table keeps its old rows.
							e.printStackTrace();
						}

					}
				});
	}

}
