/*
 * Keeps a local database table of FriendDB rows in step with the server's friend list. Each
 * instance opens its own xUtils DbUtils handle, and each CRUD helper wraps a single call, prints
 * any DbException and swallows it, so callers get null or no change instead of an error.
 * getFridsFromURL posts the saved token, parses the reply with Gson and, on success, replaces the
 * whole table through delAllFriends and then saveAllFriends, before it asks MyApplication to
 * reload its cached friend list.
 */
package cn.obritra.carbaby.utils;

import android.content.Context;

import cn.obritra.carbaby.model.ConstantFrid;
import cn.obritra.carbaby.model.ConstantFridState;
import cn.obritra.carbaby.model.FriendDB;
import cn.obritra.carbaby.model.ReturnAllState;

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

public class FriendUtils {

	private DbUtils db;

	private Context context;

	public FriendUtils(Context context) {
		this.context = context;
		db = DbUtils.create(this.context);
		db.configAllowTransaction(true);
		db.configDebug(true);
	}

	/**
	 * 获取所有Friends
	 * 
	 * @return
	 */
	public List<FriendDB> getFridsFromDB() {
		// Stays null if the query throws, so callers must handle null as well as an empty list.
		List<FriendDB> list = null;
		try {
			list = db.findAll(FriendDB.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 删除所有的好友
	 */
	public void delAllFriends() {
		try {
			db.deleteAll(FriendDB.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除某个好友根据对象
	 * 
	 * @param frid
	 */
	public void delFriend(FriendDB frid) {
		try {
			db.delete(frid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据好友ID查找好友
	 * 
	 * @param userId
	 * @return
	 */
	public FriendDB findFriendById(String userId) {
		FriendDB frid = null;
		try {
			List<FriendDB> list = db.findAll(Selector.from(FriendDB.class)
					.where("friendsUserId", "=", userId));
			// Only the first row whose friendsUserId matches is used; the result is null when
			// nothing matches or the query fails.
			if (list != null && list.size() != 0)
				frid = list.get(0);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return frid;
	}

	/**
	 * 删除某个好友根据ID
	 * 
	 * @param userId
	 */
	public void delFriendById(String userId) {
		try {
			List<FriendDB> list = db.findAll(Selector.from(FriendDB.class)
					.where("friendsUserId", "=", userId));
			// Deletes just the first match, so if several rows share the same friendsUserId, the
			// others remain.
			if (list != null && list.size() != 0)
				db.delete(list.get(0));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存所有好友
	 * 
	 * @param list
	 */
	public void saveAllFriends(List<FriendDB> list) {
		try {
			db.saveAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存单个好友
	 * 
	 * @param frid
	 */
	public void saveFriend(FriendDB frid) {
		try {
			db.save(frid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新一个好友根据对象
	 * 
	 * @param frid
	 */
	public void UpdateFriend(FriendDB frid) {
		try {
			db.update(frid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 访问网络获取好友请求
	 */
	public void getFridsFromURL() {
		// Declared final so the anonymous callback can fill it; it is only used inside onSuccess.
		final List<FriendDB> list = new ArrayList<FriendDB>();
		RequestParams params = new RequestParams();
		// The sign parameter carries the token that ShareDataTool saved at login.
		params.addBodyParameter("sign", ShareDataTool.getToken(context));
		HttpUtils http = new HttpUtils();
		// 20 * 1000 milliseconds gives a 20-second timeout.
		http.configTimeout(20 * 1000);
		http.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH
				+ "/v1/friends/query", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			// Failures are ignored, so the local table and the cached list keep their previous
			// contents.
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					Gson gson = new Gson();
					LogManager.LogShow("----", response.result, 112);
					// The reply is parsed twice: first into ReturnAllState to read msg and result,
					// then, only if result is present, into ConstantFridState to get the typed
					// friend list.
					ReturnAllState sta = gson.fromJson(response.result,
							ReturnAllState.class);
					// Only msg "200" replaces local data and "201" triggers a re-login; any other
					// code leaves everything unchanged.
					if (Constant.RETURN_OK.equals(sta.msg)) {
						list.clear();
						// An absent or empty result is treated as an empty friend list, so the
						// local table is still cleared below.
						if (sta.result == null
								|| !ToosUtils.isStringNotEmpty((String
										.valueOf(sta.result)))) {

						} else {
							ConstantFridState info = gson.fromJson(response.result,
									ConstantFridState.class);
							for (int i = 0; i < info.result.size(); i++) {
								ConstantFrid frid = info.result.get(i);
								FriendDB friendDB = new FriendDB(
										frid.friendsUserId, frid.imUserId,
										frid.nickname, frid.carOwner,
										frid.icon, frid.meToFriendsRemarkName,
										frid.friendsToMeRemarkName, frid.code);

								list.add(friendDB);
							}
						}
						LogManager.LogShow("-----++", list.toString(), 112);
						// The order matters: delete every row, save the new list, then have
						// MyApplication re-read the database, so its cache matches what was
						// actually stored.
						delAllFriends();
						saveAllFriends(list);
						MyApplication.getInstance().setFriends();

					} else if (Constant.TOKEN_ERR.equals(sta.msg)) {
						ToosUtils.Relogin(context);
					}

				} catch (Exception e) {
					// A malformed reply fails while it is parsed, which happens before
					// delAllFriends, so it is caught here with local data untouched.
					e.printStackTrace();
				}

			}
		});
	}

}
