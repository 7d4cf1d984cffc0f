/*
 * Lets the user pick a team location, either from a single Baidu location fix or from the search
 * screen, and hands the choice back to the caller. onCreate starts the location client, and its
 * listener keeps the first non-null fix in bdLocation, stops the client and shows the fix's
 * address. A tap on the current-location row reads that stored fix. The search row starts
 * CarTeamCreateAddreActivity, and onActivityResult turns the PoiInfoEntity it returns into the
 * same LocaEntity shape. Both paths end in returnLocation.
 */
package cn.obritra.carbaby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.LocaEntity;
import cn.obritra.carbaby.model.PoiInfoEntity;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 车队位置：使用当前位置，或搜索地址；结果 "entity"（LocaEntity）返回给创建车队和车队资料页
 */
public class TeamAddreMainActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView title, current, search;
	private View pro;
	/* 搜索地址 */
	public final int SEARCH_CODE = 1116;
	/**
	 * Created in onCreate and stopped again in onDestroy, so onDestroy relies on onCreate having
	 * run.
	 */
	private LocationClient mLocationClient;
	/* 当前位置 */
	private BDLocation bdLocation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_addre_main);
		initView();
		// 定位一次
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					bdLocation = location;
					// Stopping here turns the periodic scan into a single fix. Null results are
					// ignored, and the client keeps scanning until one arrives.
					mLocationClient.stop();
					pro.setVisibility(View.GONE);
					if (ToosUtils.isStringNotEmpty(location.getAddrStr())) {
						current.setText("当前位置：" + location.getAddrStr());
					} else {
						current.setText("当前位置：无法获取地址，请搜索地址");
					}
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		// A 1000 ms scan span asks for repeated fixes, with coordinates in gcj02. The listener
		// above stops the client after the first non-null one.
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		current = (TextView) findViewById(R.id.team_addre_current);
		search = (TextView) findViewById(R.id.team_addre_search);
		pro = findViewById(R.id.team_addre_pro);
		title.setText("车队位置");
		back.setOnClickListener(this);
		current.setOnClickListener(this);
		search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.team_addre_current:
			// There are three cases: no fix yet, a fix without address text, or a usable fix. Only
			// the last one returns a result.
			if (bdLocation == null) {
				ToastUtils.displayShortToast(this, "正在定位，请稍候");
			} else if (!ToosUtils.isStringNotEmpty(bdLocation.getAddrStr())) {
				ToastUtils.displayShortToast(this, "无法获取当前地址，请搜索地址");
			} else {
				LocaEntity entity = new LocaEntity();
				entity.address = bdLocation.getAddrStr();
				entity.longitude = bdLocation.getLongitude();
				entity.latitude = bdLocation.getLatitude();
				entity.city = bdLocation.getCity();
				// Province falls back to the city name when the fix has none. For example, an
				// empty province and the city "杭州市" give the province "杭州市".
				entity.province = ToosUtils.isStringNotEmpty(bdLocation.getProvince())
						? bdLocation.getProvince() : bdLocation.getCity();
				returnLocation(entity);
			}
			break;
		case R.id.team_addre_search:
			startActivityForResult(new Intent(this, CarTeamCreateAddreActivity.class), SEARCH_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search or a missing intent leaves this screen open, so the user can try
		// again.
		if (requestCode == SEARCH_CODE && resultCode == RESULT_OK && data != null) {
			PoiInfoEntity poi = (PoiInfoEntity) data.getSerializableExtra("poi");
			LocaEntity entity = new LocaEntity();
			// Address falls back to the place name when the search result has no address text.
			entity.address = ToosUtils.isStringNotEmpty(poi.address) ? poi.address : poi.name;
			entity.longitude = poi.longitude;
			entity.latitude = poi.latitude;
			entity.city = poi.city;
			// 搜索结果没有省份：与当前位置同城时用当前位置的省份，否则用城市名
			if (bdLocation != null && ToosUtils.isStringNotEmpty(bdLocation.getProvince())
					&& sameCity(poi.city, bdLocation.getCity())) {
				entity.province = bdLocation.getProvince();
			} else {
				entity.province = poi.city;
			}
			returnLocation(entity);
		}
	}

	/** "北京" 与 "北京市" 算同一城市 */
	private boolean sameCity(String a, String b) {
		// Both names must be non-empty, and a prefix match in either direction counts. So "杭州市"
		// against "杭州" is true, while "杭州" against "上海", or a null city, is false.
		return ToosUtils.isStringNotEmpty(a) && ToosUtils.isStringNotEmpty(b)
				&& (a.startsWith(b) || b.startsWith(a));
	}

	/** 返回选中的位置 */
	private void returnLocation(LocaEntity entity) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("entity", entity);
		intent.putExtras(bundle);
		// The calling screens read RESULT_OK together with this bundle, and finish closes this
		// screen right after.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the client here as well, in case no fix arrived and it is still scanning.
		mLocationClient.stop();
		super.onDestroy();
	}
}
