/*
 * Loads car brands from the server, flattens each brand's models into one list, sorts it with
 * CarComparator and shows it in a list indexed by a letter side bar. Tapping a model returns it as
 * the "car" extra through setResult and closes the screen; the flag extra only picks which
 * activity class the result Intent names. The adapter and both list listeners are set up inside
 * the success callback, so nothing can be tapped until the response has been parsed.
 */
package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.adapter.SortAdapter;
import cn.obritra.carbaby.model.CarEntity;
import cn.obritra.carbaby.model.CarReturnState;
import cn.obritra.carbaby.model.CarState;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.sortlistview.CarComparator;
import cn.obritra.carbaby.view.sortlistview.SideBar;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 车型列表
 *
 *
 */
public class CarListActivity extends BaseActivity implements View.OnClickListener {
	private ListView list;
	private TextView dialog;
	private SortAdapter adapter;
	private TextView title,com_2;
	private ImageView back;
	private View pro,gv;
	private SideBar sidrbar;
	/**
	 * Read from the "flag" extra in initView; 1 makes the result Intent name RegulaMycarActivity
	 * and 0 makes it name PersonMycarActivity.
	 */
	private int flag =0;//0--愛車 ，1--违章
	private LinkedList<CarEntity> cars;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carlist);
		cars=new LinkedList<CarEntity>();
		initView();
		getCarList();
	}

	private void initView() {
		flag=getIntent().getIntExtra("flag", 0);
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		com_2 = (TextView) findViewById(R.id.title_com);
		list = (ListView) findViewById(R.id.carlist_list);
		dialog =(TextView) findViewById(R.id.carlist_dialog);
		sidrbar=(SideBar) findViewById(R.id.carlist_sidrbar);
		pro=findViewById(R.id.carlist_pro);
		gv=findViewById(R.id.carlist_gv);
		title.setText("车型选择");
		back.setOnClickListener(this);
		com_2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.title_back:
			finish();
			break;
		}
	}
	
	/**
	 * 获取车辆列表
	 */
	private void getCarList(){
		RequestParams rp =new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(this));
		// Both paging fields are sent as "0".
		rp.addBodyParameter("pageNum", "0");
		rp.addBodyParameter("pageSize", "0");
		HttpUtils utils =new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/carModel/getCarBrand", rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				// The grid view is hidden while loading and shown again only when msg is
				// RETURN_OK.
				gv.setVisibility(View.GONE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				gv.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(CarListActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson =new Gson();
					LogManager.LogShow("----", responseInfo.result, 114);
					ReturnAllState allState = gson.fromJson(responseInfo.result, ReturnAllState.class);
					if(Constant.RETURN_OK.equals(allState.msg)){
						gv.setVisibility(View.VISIBLE);
						// A result that is empty as a string shows a no-data toast and builds no
						// list.
						if(!ToosUtils.isStringNotEmpty(String.valueOf(allState.result))){
							ToastUtils.displayShortToast(CarListActivity.this, "暂无信息");
						}else{
							// Re-parsed as CarReturnState to get the brands as typed CarState
							// objects, each holding its models in carModelVos.
							CarReturnState returnState = gson.fromJson(responseInfo.result, CarReturnState.class);
							List<CarState> states = returnState.result;
							if (states == null || states.size() == 0) {
								
							} else {
								// Flattens the models across brands in order; for example, brands
								// with 3 and 2 models give 5 entries, which are then sorted by
								// CarComparator before the adapter is built.
								for (int i = 0; i < states.size(); i++) {
									for (int j = 0; j < states.get(i).carModelVos.size(); j++) {
									cars.add(states.get(i).carModelVos.get(j));
									}
								}
							}
							// 根据a-z进行排序源数据
							Collections.sort(cars, new CarComparator());
							sidrbar.setTextView(dialog);
							adapter=new SortAdapter(CarListActivity.this, cars);
							list.setAdapter(adapter); 
							sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

								@Override
								public void onTouchingLetterChanged(String s) {
									// Maps the touched letter to the first row of its section; -1
									// means no row starts with that letter, so the list does not
									// move.
									int position = adapter.getPositionForSection(s.charAt(0));
									if (position != -1) {
										list.setSelection(position);
									}

								}

							});
							
							list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent =null;
									if(flag==1){
										intent =new Intent(CarListActivity.this, RegulaMycarActivity.class);
									}else if(flag==0){
										 intent =new Intent(CarListActivity.this,PersonMycarActivity.class);
									}
									Bundle bundle =new Bundle();
									// cars was sorted before the adapter received it, so position
									// here indexes the same entry that the row shows.
									bundle.putSerializable("car", cars.get(position));
									intent.putExtras(bundle);
									// The Intent is handed to setResult, not started, so the
									// calling activity receives the car in onActivityResult.
									setResult(RESULT_OK, intent);
									finish();
								}
							});
						}
					}else if(Constant.TOKEN_ERR.equals(allState.msg)){
						ToosUtils.Relogin(CarListActivity.this);
					}else{
						ToastUtils.displayShortToast(CarListActivity.this, String.valueOf(allState.result));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.displaySendFailureToast(CarListActivity.this);
				}
			}
		});
	}
	
}
