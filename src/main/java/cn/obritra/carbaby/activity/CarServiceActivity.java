/*
 * Shows and edits the user's offered vehicle services as four checkboxes, plus two text fields
 * that belong only to pincb. On creation the controls are bound and locked, and getService posts
 * the token to queryService and fills the form from the reply. The title button then toggles
 * between modes: it unlocks the form when it shows the edit label, and otherwise it validates and
 * posts the checked services to updateService. setEnable is the one place that ties the button
 * label to the editable state, so onClick can read the label to learn the mode. Both requests show
 * the shared progress view pro, but only the load hides gv.
 */
package cn.obritra.carbaby.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.CarServiceState;
import cn.obritra.carbaby.model.PersonServiceEntity;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 用车服务
 */
public class CarServiceActivity extends BaseActivity implements View.OnClickListener {

    private TextView title, com_2;
    private ImageView back;
    private CheckBox pincb, zhuancb, daicb, zucb;
    private EditText qidian, zhongdian;
    /**
     * pro is the progress indicator shown while a request runs; gv is the content area, hidden
     * during the first load and left hidden if that load fails.
     */
    private View pro, gv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_carservice);
        // initView must run before getService because the request callbacks write to the views
        // bound there.
        initView();
        getService();
    }

    /**
     * 界面绑定
     */
    private void initView() {
        title = (TextView) findViewById(R.id.title_text);
        back = (ImageView) findViewById(R.id.title_back);
        com_2 = (TextView) findViewById(R.id.title_com);
        pincb = (CheckBox) findViewById(R.id.carservice_pincb);
        zhuancb = (CheckBox) findViewById(R.id.carservice_zhuancb);
        daicb = (CheckBox) findViewById(R.id.carservice_daicb);
        zucb = (CheckBox) findViewById(R.id.carservice_zucb);
        qidian = (EditText) findViewById(R.id.carservice_qidian);
        zhongdian = (EditText) findViewById(R.id.carservice_zhongdian);
        pro = findViewById(R.id.carservice_pro);
        gv = findViewById(R.id.carservice_gv);
        title.setText("提供用车");
        back.setOnClickListener(this);
        com_2.setVisibility(View.VISIBLE);
        com_2.setOnClickListener(this);
        setEnable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_com:
                // The button text is the mode flag, and setEnable writes it. The edit label means
                // the form is locked, so the press unlocks it; any other text means the user is
                // editing, so the press tries to save.
                if ("编辑".equals(ToosUtils.getTextContent(com_2))) {
                    setEnable(true);
                } else {
                    // updateService is sent only when validation passes; otherwise the form stays
                    // editable with the entered values.
                    if (checkInput()) {
                        updateService();
                    }
                }
                break;
        }
    }

    /**
     * 检查输入
     */
    private boolean checkInput() {
        boolean flag = true;
        // Only pincb needs extra data, and both fields must be non-empty. Example: pincb checked,
        // qidian "A", zhongdian empty gives a toast and false, so nothing is sent. The other three
        // boxes are never checked here.
        if (pincb.isChecked() && (!ToosUtils.isTextNotEmpty(qidian) || !ToosUtils.isTextNotEmpty(zhongdian))) {
            ToastUtils.displayShortToast(this, "请完善拼车信息!");
            flag = false;
        }
        return flag;
    }

    /**
     * 请求服务
     */
    private void getService() {
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("sign", ShareDataTool.getToken(this));
        HttpUtils utils = new HttpUtils();
        // Both requests use a 20000 ms (20 s) timeout.
        utils.configTimeout(20000);
        utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/user/queryService", rp, new RequestCallBack<String>() {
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
                ToastUtils.displayFailureToast(CarServiceActivity.this);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                pro.setVisibility(View.GONE);
                gv.setVisibility(View.VISIBLE);
                try {
                    Gson gson = new Gson();
                    LogManager.LogShow("----", response.result, 112);
                    // The reply is parsed first into the generic ReturnAllState to read msg. The
                    // same JSON is parsed again into CarServiceState below to get the typed
                    // service list.
                    ReturnAllState allState = gson.fromJson(response.result, ReturnAllState.class);
                    if (Constant.RETURN_OK.equals(allState.msg)) {
                        // The typed parse runs only when result is non-null and its string form is
                        // non-empty. Otherwise none of the controls change and the lock set in
                        // initView stays.
                        if (allState.result != null && ToosUtils.isStringNotEmpty(String.valueOf(allState.result))) {
                            CarServiceState state = gson.fromJson(response.result, CarServiceState.class);
                            // There is one flag per SERVICE_CODE slot. carpoolIndex remembers the
                            // list position of the entry matching SERVICE_CODE[0], so its start
                            // and end can fill qidian and zhongdian. If that code appears twice,
                            // the last match wins.
                            boolean pinf = false, daif = false, zhuanf = false, zuf = false;
                            int carpoolIndex = 0;
                            // An empty or missing list toasts a prompt to add a service and
                            // unlocks the form, so the user can create services straight away.
                            if (state.result != null && state.result.size() != 0) {
                                for (int i = 0; i < state.result.size(); i++) {
                                    PersonServiceEntity entity = state.result.get(i);
                                    if (Constant.SERVICE_CODE[0].equals(entity.code)) {
                                        pinf = true;
                                        carpoolIndex = i;
                                    }
                                    if (Constant.SERVICE_CODE[1].equals(entity.code)) {
                                        zhuanf = true;
                                    }
                                    if (Constant.SERVICE_CODE[2].equals(entity.code)) {
                                        daif = true;
                                    }
                                    if (Constant.SERVICE_CODE[3].equals(entity.code)) {
                                        zuf = true;
                                    }
                                }
                                // Each checkbox and both text fields are set in both branches, so
                                // values from an earlier state are always overwritten by the
                                // server's view.
                                if (pinf) {
                                    pincb.setChecked(true);
                                    qidian.setText(state.result.get(carpoolIndex).start);
                                    zhongdian.setText(state.result.get(carpoolIndex).end);
                                } else {
                                    pincb.setChecked(false);
                                    qidian.setText("");
                                    zhongdian.setText("");
                                }
                                if (daif) {
                                    daicb.setChecked(true);
                                } else {
                                    daicb.setChecked(false);
                                }
                                if (zhuanf) {
                                    zhuancb.setChecked(true);
                                } else {
                                    zhuancb.setChecked(false);
                                }
                                if (zuf) {
                                    zucb.setChecked(true);
                                } else {
                                    zucb.setChecked(false);
                                }
                                // Once filled, the form returns to the locked view mode.
                                setEnable(false);
                            } else {
                                ToastUtils.displayShortToast(CarServiceActivity.this, "暂无用车服务，请添加！");
                                setEnable(true);
                            }
                        }
                    } else if (Constant.TOKEN_ERR.equals(allState.msg)) {
                        // A token error sends the user through the relogin flow instead of showing
                        // the result.
                        ToosUtils.Relogin(CarServiceActivity.this);
                    } else {
                        // For any other msg, the server's result is shown as the toast text.
                        ToastUtils.displayShortToast(CarServiceActivity.this, String.valueOf(allState.result));
                    }
                } catch (Exception e) {
                    // JSON syntax errors and null fields in the reply both land here and show the
                    // generic send-failure toast.
                    e.printStackTrace();
                    ToastUtils.displaySendFailureToast(CarServiceActivity.this);
                }
            }
        });
    }

    /**
     * 修改服务
     */
    private void updateService() {
        RequestParams rp = new RequestParams();
        // The list follows SERVICE_CODE order 0 to 3 and leaves out unchecked boxes. With every
        // box unchecked, the serialized value is the empty JSON array "[]".
        List<PersonServiceEntity> serviceEntities = new ArrayList<>();
        if (pincb.isChecked()) {
            // Only the SERVICE_CODE[0] entry carries start and end text; the other three entries
            // get empty strings.
            PersonServiceEntity entity = new PersonServiceEntity(Constant.SERVICE_CODE[0], ToosUtils.getTextContent(qidian), ToosUtils.getTextContent(zhongdian));
            serviceEntities.add(entity);
        }
        if (zhuancb.isChecked()) {
            PersonServiceEntity entity = new PersonServiceEntity(Constant.SERVICE_CODE[1], "", "");
            serviceEntities.add(entity);
        }
        if (daicb.isChecked()) {
            PersonServiceEntity entity = new PersonServiceEntity(Constant.SERVICE_CODE[2], "", "");
            serviceEntities.add(entity);
        }
        if (zucb.isChecked()) {
            PersonServiceEntity entity = new PersonServiceEntity(Constant.SERVICE_CODE[3], "", "");
            serviceEntities.add(entity);
        }
        // The whole list is sent as one JSON string in the "service" form field, next to the token
        // in "sign".
        rp.addBodyParameter("service", new Gson().toJson(serviceEntities));
        rp.addBodyParameter("sign", ShareDataTool.getToken(this));
        HttpUtils utils = new HttpUtils();
        utils.configTimeout(20000);
        utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/user/updateService", rp, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Unlike the load, gv is left visible, so the form stays on screen while saving.
                pro.setVisibility(View.VISIBLE);
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pro.setVisibility(View.GONE);
                ToastUtils.displayFailureToast(CarServiceActivity.this);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                pro.setVisibility(View.GONE);
                try {
                    Gson gson = new Gson();
                    LogManager.LogShow("----", response.result, 112);
                    ReturnAllState allState = gson.fromJson(response.result, ReturnAllState.class);
                    if (Constant.RETURN_OK.equals(allState.msg)) {
                        ToastUtils.displayShortToast(CarServiceActivity.this, String.valueOf(allState.result));
                        // The form is locked only on success. On failure, token error or exception
                        // it stays editable, so the user can retry without pressing edit again.
                        setEnable(false);
                    } else if (Constant.TOKEN_ERR.equals(allState.msg)) {
                        ToosUtils.Relogin(CarServiceActivity.this);
                    } else {
                        ToastUtils.displayShortToast(CarServiceActivity.this, String.valueOf(allState.result));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.displaySendFailureToast(CarServiceActivity.this);
                }
            }
        });
    }

    /**
     * 设置可输入
     */
    private void setEnable(boolean flag) {
        // true means editable with the save label; false means locked with the edit label. The
        // label and all six inputs always change together.
        if (flag) {
            com_2.setText("保存");
        } else {
            com_2.setText("编辑");
        }
        pincb.setEnabled(flag);
        qidian.setEnabled(flag);
        zhongdian.setEnabled(flag);
        zhuancb.setEnabled(flag);
        daicb.setEnabled(flag);
        zucb.setEnabled(flag);
    }
}
