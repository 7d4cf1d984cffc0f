/*
 * Shows one car team's profile and member grid, and lets the user share the team or apply to join
 * it. initView reads the team name and id from the launching Intent. getTeamInfo then posts the id
 * to getCarTeamMember and, on success, stores the reply in addEntity, fills the header views and
 * appends the members to mebEntities, the list the grid adapter wraps. addEntity is the shared
 * state the other actions depend on: share and join do nothing until it is set. Tapping a member
 * opens NearBayDetailActivity with that member's userId and nickname.
 */
package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.CarTeamAddDetailAdapter;
import cn.obritra.carbaby.model.CarTeamAddEntity;
import cn.obritra.carbaby.model.CarTeamAddState;
import cn.obritra.carbaby.model.CarTeamMebEntity;
import cn.obritra.carbaby.model.Info;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ShareUtils;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.MyGridView;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 车队详细
 */
public class CarTeamAddDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private ImageView back, share;
    /**
     * sname, from Intent extra "name", becomes the title; id, from extra "id", is sent as
     * carTeamId.
     */
    private String sname, id;
    private RoundAngleImageView icon;
    private TextView name, num, address, content;
    private MyGridView gridView;
    private TextView add;
    private CarTeamAddDetailAdapter adapter;
    /**
     * The adapter is built on this same list instance, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<CarTeamMebEntity> mebEntities;
    private BitmapUtils bitmapUtils;
    /**
     * This stays null until a team-info reply with an OK msg is parsed.
     */
    private CarTeamAddEntity addEntity;
    private View pro, gv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carteamadd_detail);
        bitmapUtils = new BitmapUtils(this);
        // initView must run first, because it reads id from the Intent and binds the views the
        // callbacks update.
        initView();
        getTeamInfo();
    }

    /**
     * 界面绑定
     */
    private void initView() {
        Intent intent = getIntent();
        sname = intent.getStringExtra("name");
        id = intent.getStringExtra("id");
        back = (ImageView) findViewById(R.id.title_back);
        title = (TextView) findViewById(R.id.title_text);
        share = (ImageView) findViewById(R.id.title_share);
        icon = (RoundAngleImageView) findViewById(R.id.carteamdet_icon);
        name = (TextView) findViewById(R.id.carteamdet_name);
        num = (TextView) findViewById(R.id.carteamdet_num);
        address = (TextView) findViewById(R.id.carteamdet_address);
        content = (TextView) findViewById(R.id.carteamdet_content);
        gridView = (MyGridView) findViewById(R.id.carteamdet_grid);
        add = (TextView) findViewById(R.id.carteamdet_add);
        gv=findViewById(R.id.gv);
        pro = findViewById(R.id.carteamdet_pro);
        back.setOnClickListener(this);
        title.setText(sname);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(this);
        add.setOnClickListener(this);
        mebEntities = new ArrayList<>();
        adapter = new CarTeamAddDetailAdapter(this, mebEntities);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CarTeamAddDetailActivity.this, NearBayDetailActivity.class);
                // position indexes mebEntities directly because that list is the adapter's data.
                intent.putExtra("id", mebEntities.get(position).userId);
                intent.putExtra("name", mebEntities.get(position).nickname);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.carteamdet_add:
                // Pressing join before the team info has loaded is ignored.
                if (addEntity != null) {
                    getTeamApply(addEntity);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.title_share:
                if (addEntity != null) {
                    // The share text embeds the team name and uses the team icon plus the team
                    // share value from ShareDataTool. The 1 and the two nulls are passed to
                    // ShareUtils.Share unchanged.
                    ShareUtils.Share(this, "我在汽车宝贝创建了" + addEntity.name + "车队，你也来加入吧。", addEntity.icon,
                            ShareDataTool.getTeamShare(this), 1, null, null);
                }
                break;
        }
    }

    /**
     * 获取车队信息
     */
    private void getTeamInfo() {
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("sign", ShareDataTool.getToken(this));
        rp.addBodyParameter("carTeamId", id);
        HttpUtils utils = new HttpUtils();
        utils.configTimeout(20000);
        utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carTeamInfo/getCarTeamMember", rp, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                pro.setVisibility(View.VISIBLE);
                gv.setVisibility(View.GONE);
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pro.setVisibility(View.GONE);
                gv.setVisibility(View.GONE);
                ToastUtils.displayFailureToast(CarTeamAddDetailActivity.this);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                pro.setVisibility(View.GONE);
                try {
                    gv.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    LogManager.LogShow("----", response.result, 112);
                    ReturnAllState allState = gson.fromJson(response.result, ReturnAllState.class);
                    if (Constant.RETURN_OK.equals(allState.msg)) {
                        CarTeamAddState addState = gson.fromJson(response.result, CarTeamAddState.class);
                        // addEntity is assigned before the views are filled. If a later line
                        // throws, it stays set, and share and join still work.
                        addEntity = addState.result;
                        name.setText(addEntity.name);
                        // The count is the size of memberVos, so three members show "(3人)".
                        num.setText("(" + addState.result.memberVos.size() + "人)");
                        address.setText(addState.result.address);
                        content.setText("介绍：" + addState.result.intro);
                        bitmapUtils.display(icon, addState.result.icon);
                        // Members are appended to the adapter's own list before it is notified.
                        for (int i = 0; i < addState.result.memberVos.size(); i++) {
                            mebEntities.add(addState.result.memberVos.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    } else if (Constant.TOKEN_ERR.equals(allState.msg)) {
                        ToosUtils.Relogin(CarTeamAddDetailActivity.this);
                    } else {
                        ToastUtils.displayShortToast(CarTeamAddDetailActivity.this, String.valueOf(allState.result));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.displaySendFailureToast(CarTeamAddDetailActivity.this);
                }
            }
        });
    }

    /**
     * 申请加入车队
     */
    private void getTeamApply(CarTeamAddEntity entity) {
        RequestParams rp = new RequestParams();
        JsonObject jsonObject = new JsonObject();
        // Applicant fields come from the stored Info; team fields come from the loaded entity.
        Info info = ShareDataTool.getInfoClass(this);
        jsonObject.addProperty("userId", info.userId);
        jsonObject.addProperty("userIcon", info.icon);
        jsonObject.addProperty("userName", info.nickname);
        jsonObject.addProperty("carTeamId", entity.id);
        jsonObject.addProperty("carTeamIcon", entity.icon);
        jsonObject.addProperty("carTeamName", entity.name);
        jsonObject.addProperty("carTeamCaptainId", entity.userId);
        // The captain id is entity.userId, while the captain name is the nickname of the first
        // memberVos entry.
        jsonObject.addProperty("carTeamCaptainName", entity.memberVos.get(0).nickname);
        // The full payload goes as one JSON string in the "json" field, next to the token in
        // "sign".
        rp.addBodyParameter("json", jsonObject.toString());
        rp.addBodyParameter("sign", ShareDataTool.getToken(this));
        HttpUtils utils = new HttpUtils();
        utils.configTimeout(20000);
        utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carTeamInfo/apply", rp, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Only pro is toggled, so the team details stay visible while applying.
                pro.setVisibility(View.VISIBLE);
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pro.setVisibility(View.GONE);
                ToastUtils.displayFailureToast(CarTeamAddDetailActivity.this);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                pro.setVisibility(View.GONE);
                try {
                    Gson gson = new Gson();
                    LogManager.LogShow("----", response.result, 112);
                    ReturnAllState allState = gson.fromJson(response.result, ReturnAllState.class);
                    if (Constant.RETURN_OK.equals(allState.msg)) {
                        // On success the server's result text is shown; no local state changes,
                        // and the join button stays active.
                        ToastUtils.displayShortToast(CarTeamAddDetailActivity.this, String.valueOf(allState.result));
                    } else if (Constant.TOKEN_ERR.equals(allState.msg)) {
                        ToosUtils.Relogin(CarTeamAddDetailActivity.this);
                    } else {
                        ToastUtils.displayShortToast(CarTeamAddDetailActivity.this, String.valueOf(allState.result));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.displaySendFailureToast(CarTeamAddDetailActivity.this);
                }
            }
        });
    }
}
