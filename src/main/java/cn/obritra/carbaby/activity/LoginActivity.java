/*
 * Logs a user in with a phone number and password, first getting a location fix so the coordinates
 * can travel with the request. Pressing login checks the input and starts the location client; the
 * first fix calls sendSub, which posts the encrypted credentials and device details to the server.
 * A successful server login saves the returned session data and then logs in to the chat SDK with
 * the IM credentials, while a "206" reply sends the user on to the second registration screen.
 * Only after the chat login and the friend and team loading succeed does the activity open
 * MainActivity and finish. A saved token plus an active chat session skip this screen entirely.
 */
package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.easemob.chat.DemoHXSDKHelper;
import cn.obritra.carbaby.model.Info;
import cn.obritra.carbaby.model.LoginState;
import cn.obritra.carbaby.model.ReturnState;
import cn.obritra.carbaby.utils.AndroidDeviceInfo;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.FriendUtils;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.MD5Util;
import cn.obritra.carbaby.utils.MyApplication;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.TeamUtils;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.UUID;

/**
 * @描述 :  登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView image;
    private EditText name, pwd;
    private TextView forget, register, login;
    /**
     * Progress view; sendSub's callbacks and loginHX show and hide it around each network step.
     */
    private View pro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both a stored token and a live chat session are required; with either one missing, the
        // login form is built.
        if (ToosUtils.isStringNotEmpty(ShareDataTool.getToken(LoginActivity.this)) && DemoHXSDKHelper.getInstance().isLogined()) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.login);
            friendUtils = new FriendUtils(LoginActivity.this);
            teamUtils = new TeamUtils(LoginActivity.this);
            // The listener is registered here, but the client is not started until a login press
            // passes checkInput.
            mLocationClient = new LocationClient(this);
            mMyLocationListener = new MyLocationListener();
            mLocationClient.registerLocationListener(mMyLocationListener);
            InitLocation();
            initView();
        }
    }

    private void initView() {
        image = (ImageView) findViewById(R.id.login_icon);
        name = (EditText) findViewById(R.id.login_name);
        pwd = (EditText) findViewById(R.id.login_pwd);
        forget = (TextView) findViewById(R.id.login_forget);
        register = (TextView) findViewById(R.id.login_reg);
        login = (TextView) findViewById(R.id.login_log);
        pro = findViewById(R.id.login_pro);

        forget.setOnClickListener(this);
        register.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_forget:
                Intent intent = new Intent(LoginActivity.this, ResetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.login_reg:
                Intent intent1 = new Intent(LoginActivity.this, RegisterActivity1.class);
                startActivity(intent1);
                break;
            case R.id.login_log:
                if (checkInput()) {
                    // The login request is not sent here: sendSub runs from the location callback,
                    // so the coordinates always exist when the body is built.
                    mLocationClient.start();
                }
                break;
            default:
                break;
        }
    }

    private LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor = "gcj02";
    /**
     * Stays null until the first fix arrives; sendSub dereferences it, so it must only be called
     * from the listener.
     */
    private BDLocation bdLocation = null;

    @Override
    protected void onStop() {
        // Stops location updates while the screen is hidden so the repeating scan does not keep
        // running in the background.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onStop();
    }

    /**
     * Receives fixes from the location client; null results are ignored and the client keeps
     * scanning.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                bdLocation = location;
                sendSub();
                LogManager.LogShow("------", "++++++++++++++++++", 112);
                // Stopping after the first fix keeps the one-second scan interval from producing
                // more fixes and more login requests.
                mLocationClient.stop();
            }
        }
    }

    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);// 设置定位模式
        option.setCoorType(tempcoor);// 设置返回的坐标类型
        option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
        mLocationClient.setLocOption(option);
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own toast: empty phone,
     * bad phone format, empty password, then password length via checkPwd. Returns true only when
     * all four pass.
     */
    private boolean checkInput() {
        boolean flag = false;
        if (!ToosUtils.isTextNotEmpty(name))
            ToastUtils.displayShortToast(LoginActivity.this, "手机号不能为空！");
        else if (!ToosUtils.MatchPhone(ToosUtils.getTextContent(name)))
            ToastUtils.displayShortToast(LoginActivity.this, "输入的手机号格式错误！");
        else if (!ToosUtils.isTextNotEmpty(pwd))
            ToastUtils.displayShortToast(LoginActivity.this, "密码不能为空！");
        else if (!ToosUtils.checkPwd(ToosUtils.getTextContent(pwd)))
            ToastUtils.displayShortToast(LoginActivity.this, "密码不能少于6位！");
        else
            flag = true;
        return flag;
    }

    /**
     * Set by the first back press and cleared two seconds later by the handler.
     */
    private boolean canExit = false;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the delayed reset posted by onBackPressed.
            switch (msg.what) {
                case 0:
                    canExit = false;
                    break;
                default:
                    break;
            }
            ;
        }

    };

    /**
     * Exit needs two presses within 2000 ms: the first shows a toast, sets canExit and queues the
     * reset, so a second press at 1500 ms exits, but one at 2500 ms just starts the cycle again.
     */
    public void onBackPressed() {
        if (canExit) {
            MyApplication.getInstance().exit();
        } else {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            canExit = true;
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    private FriendUtils friendUtils;
    private TeamUtils teamUtils;

    /**
     * Builds a JSON body from the form, the latest fix and the device details, then posts it to
     * the login endpoint.
     */
    private void sendSub() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", ToosUtils.getTextContent(name));
        // The password is MD5-hashed here, and the whole JSON text is then encrypted into the
        // single "info" form field below.
        jsonObject.addProperty("password", MD5Util.MD5(ToosUtils.getTextContent(pwd)));
        AndroidDeviceInfo deviceInfo = AndroidDeviceInfo.getAndroidDeviceInfo(LoginActivity.this);
        jsonObject.addProperty("longitude", bdLocation.getLongitude());
        jsonObject.addProperty("latitude", bdLocation.getLatitude());
        jsonObject.addProperty("platform", "Android");
        jsonObject.addProperty("version", deviceInfo.getDeviceSoftwareVersion());
        jsonObject.addProperty("mobileModel", deviceInfo.getDeviceName());
        jsonObject.addProperty("macAddr", deviceInfo.getMac());
        jsonObject.addProperty("imei", deviceInfo.getImei());
        jsonObject.addProperty("loginPhoneNo", deviceInfo.getLine1Number());
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("info", ToosUtils.getEncrypt(jsonObject.toString()));
        HttpUtils utils = new HttpUtils();
        // Timeout of 20000 ms, that is 1000 * 20.
        utils.configTimeout(1000 * 20);
        utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/user/login", rp, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                pro.setVisibility(View.VISIBLE);
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pro.setVisibility(View.GONE);
                ToastUtils.displayFailureToast(LoginActivity.this);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                pro.setVisibility(View.GONE);
                try {
                    Gson gson = new Gson();
                    // the response carries the token and IM password, so only its arrival is logged
                    LogManager.LogShow("----", "login response received", 112);
                    // The status is found by searching the raw body text before any parsing, so
                    // each branch parses the body into its own model class: LoginState for 200,
                    // ReturnState for everything else.
                    if (response.result.contains("\"msg\":\"200\"")) {
                        LoginState state = gson.fromJson(response.result, LoginState.class);
                        ShareDataTool.SaveInfo(LoginActivity.this, state.result.token, state.result.imUsername,
                                state.result.imPassword, state.result.identity);
                        Info info = new Info(state.result.userId, state.result.imUsername, state.result.nickname,
                                state.result.sex, state.result.age, state.result.service, state.result.icon, state.result.carOwner);
                        ShareDataTool.saveInfo(LoginActivity.this, info);

                        // Flag 1 marks a finished login; the 206 branch stores 0 instead.
                        ShareDataTool.SaveFlag(LoginActivity.this, 1);
                        ShareDataTool.saveInvitate(LoginActivity.this, state.result.invitation);
                        ShareDataTool.saveTeamShare(LoginActivity.this, state.result.carTeamShareUrl);
                        ShareDataTool.saveModelShare(LoginActivity.this, state.result.modelShareUrl);
                        // The server login alone does not open the main screen; loginHX must also
                        // succeed.
                        loginHX(state.result.imUsername, state.result.imPassword, state.result.isHaveViolation);
                    } else if (response.result.contains("\"msg\":\"206\"")) {
                        // For 206, the result string is stored in the first SaveInfo slot with no
                        // IM credentials and identity 0 before registration continues in
                        // RegisterActivity2.
                        ReturnState state = gson.fromJson(response.result, ReturnState.class);
                        ShareDataTool.SaveInfo(LoginActivity.this, state.result, null, null, 0);
                        Intent intent = new Intent(LoginActivity.this, RegisterActivity2.class);
                        ShareDataTool.SaveFlag(LoginActivity.this, 0);
                        startActivity(intent);
                    } else {

                        // Any other status either triggers the relogin path when it equals
                        // TOKEN_ERR, or shows the server's result text as a toast.
                        ReturnState state = gson.fromJson(response.result, ReturnState.class);
                        if (Constant.TOKEN_ERR.equals(state.msg))
                            ToosUtils.Relogin(LoginActivity.this);
                        else
                            ToastUtils.displayShortToast(LoginActivity.this, state.result);
                    }

                } catch (Exception e) {
                    // Any parse or storage failure in the branches above ends here with a generic
                    // send-failure toast.
                    pro.setVisibility(View.GONE);
                    ToastUtils.displaySendFailureToast(LoginActivity.this);
                }
            }
        });
    }

    /**
     * Logs in to the chat SDK with the IM account returned by the server. The progress view stays
     * visible until failure or until the activity finishes. isHaveViolation decides whether a
     * local notice message is stored.
     */
    private void loginHX(final String currentUsername, final String currentPassword, final String isHaveViolation) {
        pro.setVisibility(View.VISIBLE);
        EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

            @Override
            public void onSuccess() {
                MyApplication.getInstance().setUserName(currentUsername);
                MyApplication.getInstance().setPassword(currentPassword);
                // If loading groups, conversations, friends or teams throws, the chat session is
                // logged out and the user stays on this screen, so MainActivity never opens with
                // partial data.
                try {
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    friendUtils.getFridsFromURL();
                    teamUtils.getTeamsFromURL();
                    MyApplication.getInstance().setFriends();
                    MyApplication.getInstance().setTeams();
                } catch (Exception e) {
                    e.printStackTrace();
                    // These view and toast calls are wrapped in runOnUiThread, as in onError
                    // below.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pro.setVisibility(View.GONE);
                            MyApplication.getInstance().logout(null);
                            ToastUtils.displayShortToast(LoginActivity.this, "登录失败");
                        }
                    });
                    return;
                }
                LogManager.LogShow("-----", "登录成功", 112);
                // With the flag equal to "0", builds an incoming text message with a fixed sender
                // and saves it only to the local conversation store; nothing is sent over the
                // network.
                if ("0".equals(isHaveViolation)) {
                    EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                    msg.setFrom("82621215120102");
                    msg.setTo(ShareDataTool.getImUsername(LoginActivity.this));
                    msg.setMsgId(UUID.randomUUID().toString());
                    TextMessageBody body = new TextMessageBody("违章推送");
                    msg.addBody(body);
                    EMChatManager.getInstance().saveMessage(msg);
                }
                // Reached only after every load step succeeded; finishing keeps the login screen
                // out of the back stack.
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                // On a chat login error, the saved server session data is left in place; the user
                // only sees a failure toast and can press login again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pro.setVisibility(View.GONE);
                        ToastUtils.displayShortToast(LoginActivity.this, "登录失败");
                    }
                });
            }
        });
    }

}
