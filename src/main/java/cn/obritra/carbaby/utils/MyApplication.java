/*
 * Application subclass that serves as a process-wide hub: onCreate records the singleton and the
 * context, builds the friend and team helpers, and initialises the chat SDK helper. It caches
 * friend and team lists that stay null until setFriends or setTeams load them from the database.
 * It tracks registered activities so exit and finisCreate can finish them. Contact, credential and
 * logout calls are forwarded to the shared SDK helper.
 */
package cn.obritra.carbaby.utils;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import cn.obritra.carbaby.activity.CarTeamCreate2Activity;
import cn.obritra.carbaby.activity.CarTeamCreateActivity;
import cn.obritra.carbaby.easemob.chat.DemoHXSDKHelper;
import cn.obritra.carbaby.easemob.chat.domain.User;
import cn.obritra.carbaby.model.FriendDB;
import cn.obritra.carbaby.model.TeamDB;

import com.easemob.EMCallBack;
import com.lidroid.xutils.DbUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

    public static Context applicationContext;
    /**
     * Set in onCreate, so getInstance returns null before the application object has been created.
     */
    private static MyApplication instance;
    // login user name
    public final String PREF_USERNAME = "username";

    /**
     * 当前用户nickname
     */
    public static String currentUserNick = "";
    /**
     * Created when the class is initialised; onCreate then calls onInit on it.
     */
    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

    private DbUtils db;

    private FriendUtils friendUtils;
    private List<FriendDB> friendDBs;

    private TeamUtils teamUtils;
    private List<TeamDB> teamDBs;

    private NotificationManager noManager;
    /**
     * Only activities registered through addActivity are finished by exit and finisCreate;
     * removeActivity takes them off the list.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    private static final String TAG = MyApplication.class.getName();

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity a) {
        activities.add(a);
    }

    public void removeActivity(Activity a) {
        activities.remove(a);
    }

    /**
     * Finishes every registered activity, tells the analytics agent the process is ending, then
     * calls System.exit(0), so nothing after this call runs.
     */
    public void exit() {
        for (Activity a : activities) {
            a.finish();
        }
        MobclickAgent.onKillProcess(this);
        System.exit(0);
    }

    public void finisCreate() {
        for (Activity a : activities) {
            // The check compares exact classes, so only instances of these two activity classes
            // are finished and subclasses are not matched.
            if (a.getClass() == CarTeamCreate2Activity.class
                    || a.getClass() == CarTeamCreateActivity.class) {
                a.finish();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        instance = this;
        // The helpers are built after instance is set and are handed the application as their
        // context.
        friendUtils = new FriendUtils(instance);
        teamUtils = new TeamUtils(instance);

        /**
         * this function will initialize the HuanXin SDK
         */
        hxSDKHelper.onInit(applicationContext);
    }

    public void setFriends() {
        // Replaces the cached list with a fresh database read; the list becomes null if that read
        // fails.
        friendDBs = friendUtils.getFridsFromDB();
    }

    /**
     * Returns null until setFriends has run at least once.
     */
    public List<FriendDB> getFriendDBs() {
        return friendDBs;
    }

    public void setTeams() {
        teamDBs = teamUtils.getTeamsFromDB();
    }

    public List<TeamDB> getTeamDBs() {
        return teamDBs;
    }

    /**
     * 获取内存中好友user list
     *
     * @return
     */
    public Map<String, User> getContactList() {
        return hxSDKHelper.getContactList();
    }

    /**
     * 设置好友user list到内存中
     *
     * @param contactList
     */
    public void setContactList(Map<String, User> contactList) {
        hxSDKHelper.setContactList(contactList);
    }

    /**
     * 获取当前登陆用户名
     *
     * @return
     */
    public String getUserName() {
        return hxSDKHelper.getHXId();
    }

    /**
     * 获取密码
     *
     * @return
     */
    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    /**
     * 设置用户名
     *
     * @param username
     */
    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    /**
     * 设置密码
     *
     * @param pwd
     */
    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }

    /**
     * 退出登录
     */
    public void logout(final EMCallBack emCallBack) {
        hxSDKHelper.logout(emCallBack);
    }
}
