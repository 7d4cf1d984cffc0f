/*
 * Shows a paged list of nearby users around the device's location, with a popup that narrows it to
 * car owners or applies custom filters returned by FilterActivity. A Baidu LocationClient runs
 * between onStart and onStop and reports a fix every second. The first fix triggers the initial
 * load, and later fixes only update the coordinates that later requests send. Every load goes
 * through getNearBays, which posts the location, filter fields and pageNo, then appends the
 * returned page to entities and tells CustomListView whether more pages may follow. Refresh,
 * load-more and filter changes reset or advance pageNo first, and proShow decides whether the
 * full-screen progress view appears.
 */
package cn.obritra.carbaby.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.activity.FilterActivity;
import cn.obritra.carbaby.activity.NearBayDetailActivity;
import cn.obritra.carbaby.adapter.NearBayAdapter;
import cn.obritra.carbaby.model.NearBayListEntity;
import cn.obritra.carbaby.model.NearBayListState;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.model.ReturnState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.DensityUtil;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.CustomListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近
 */
public class NearBayFragment extends Fragment implements View.OnClickListener
{
	private CustomListView listView;
	private ImageView filter;
	private ImageView back;
	private TextView title;
	/**
	 * Full-screen progress view; each request's onStart shows or hides it according to proShow,
	 * and every response path hides it.
	 */
	private View pro;
	private NearBayAdapter adapter;
	/**
	 * Backing list shared with the adapter; pages are appended in arrival order, so every reset
	 * clears it together with setting pageNo back to 0.
	 */
	private List<NearBayListEntity> entities;
	private View tit;
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	/**
	 * Latest fix from the listener; until the first fix arrives it stays null and requests carry
	 * no coordinates.
	 */
	private BDLocation bdLocation = null;
	/**
	 * Filters are sent only when ToosUtils.isStringNotEmpty accepts them; "all" sets them to null,
	 * the car-owner option sets carMaster to "2", and FilterActivity results replace all three.
	 */
	private String carMaster = "";// 车主规则
	private String sex = "";// 性别规则
	private String service = "";// 服务规则
	/**
	 * Zero-based page index sent with each request; refresh and filter changes reset it to 0,
	 * load-more increments it before requesting.
	 */
	private int pageNo = 0;
	/**
	 * Read when a request starts; list gestures turn it off, filter changes turn it back on.
	 */
	private boolean proShow = true;

	/**
	 * 0 = all, 1 = car-owner option, 2 = custom filters; menu_press uses it to pre-check the
	 * matching radio button.
	 */
	public int filter_flag = 0;// 筛选标记

	/**
	 * Only the first fix in this fragment's lifetime triggers a load; it is set false on every fix
	 * and never reset here.
	 */
	public boolean isFirst = true;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.nearbay, container, false);
		title = (TextView) view.findViewById(R.id.title_text);
		back = (ImageView) view.findViewById(R.id.title_back);
		filter = (ImageView) view.findViewById(R.id.title_filter);
		pro = view.findViewById(R.id.nearbay_pro);
		tit = view.findViewById(R.id.nearbay_title);
		listView = (CustomListView) view.findViewById(R.id.nearbay_list);
		title.setText("附近");
		filter.setVisibility(View.VISIBLE);
		back.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		mLocationClient = new LocationClient(getActivity().getApplicationContext());// 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		// Options are applied here, before onStart calls start() on the client.
		InitLocation();
		filter.setOnClickListener(this);

		entities = new ArrayList<NearBayListEntity>();
		adapter = new NearBayAdapter(getActivity(), entities);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(getActivity(), NearBayDetailActivity.class);
				// List positions are one ahead of entities, so position 1 opens entities[0].
				intent.putExtra("id", entities.get(position - 1).id);
				intent.putExtra("name", entities.get(position - 1).nickname);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// The list shows its own refresh state, so the full-screen progress stays hidden
				// for this request.
				closePro();
				pageNo = 0;
				entities.clear();
				adapter.notifyDataSetChanged();
				// Load-more stays off until a successful non-empty page switches it back on.
				listView.setCanLoadMore(false);
				getNearBays();
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				// pageNo is not rolled back if this page fails or comes back empty; load-more is
				// switched off instead.
				pageNo++;
				closePro();
				getNearBays();
			}
		});
	}

	public void closePro()
	{
		proShow = false;
	}

	public void openPro()
	{
		proShow = true;
	}

	private void InitLocation()
	{
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置坐标类型
		// A 1000 ms span makes the client report repeatedly while started, which is why isFirst
		// guards the initial load.
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1s
		mLocationClient.setLocOption(option);
	}

	/**
	 * 定位监听函数
	 */
	public class MyLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			if (location != null)
			{
				bdLocation = location;
				// Later fixes only replace bdLocation, so the next refresh or page uses the newer
				// coordinates.
				if (isFirst)
				{
					getNearBays();
				}
				isFirst = false;
				LogManager.LogShow("------", "++++++++++++++++++", 112);
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		mLocationClient.start();
	}

	@Override
	public void onStop()
	{
		// onStart starts the client (again after this stop), so a later request uses a fresh fix.
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Same page name as the other fragment, so the analytics do not tell the two apart.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.title_filter:
				// The filter icon toggles the popup: a tap while it is showing closes it.
				if (menuWindow != null && menuWindow.isShowing())
				{
					menuWindow.dismiss();
				}
				else
				{
					menu_press();
				}
				break;
			case R.id.nearbay_pop_car:// 车主
				menuWindow.dismiss();
				// Keeps only the car-owner filter and reloads from page 0 with the full-screen
				// progress.
				carMaster = String.valueOf(2);
				sex = null;
				service = null;
				pageNo = 0;
				entities.clear();
				adapter.notifyDataSetChanged();
				filter_flag = 1;
				openPro();
				getNearBays();
				break;
			case R.id.nearbay_pop_define:// 自定义
				menuWindow.dismiss();
				Intent intent = new Intent(getActivity(), FilterActivity.class);
				intent.putExtra("sex", sex);
				intent.putExtra("car", carMaster);
				intent.putExtra("service", service);
				// Request code 0 is matched in onActivityResult; the current filters are passed so
				// the filter screen starts from them.
				startActivityForResult(intent, 0);
				break;
			case R.id.nearbay_pop_all:// 全部
				menuWindow.dismiss();
				// Clears every filter and reloads the unfiltered list from page 0.
				carMaster = null;
				sex = null;
				service = null;
				pageNo = 0;
				filter_flag = 0;
				entities.clear();
				openPro();
				adapter.notifyDataSetChanged();
				getNearBays();
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results leave filters, list and filter_flag unchanged.
		if (requestCode == 0)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Only confirmed custom filters mark "custom" in the popup.
				filter_flag = 2;
				// Each extra missing from data comes back as null.
				carMaster = data.getStringExtra("car");
				sex = data.getStringExtra("sex");
				service = data.getStringExtra("service");
				pageNo = 0;
				entities.clear();
				adapter.notifyDataSetChanged();
				openPro();
				getNearBays();
			}
		}
	}

	private PopupWindow menuWindow;

	public void menu_press()
	{
		// 获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new popup is built on every open, so the checked button always reflects the current
		// filter_flag.
		View view = inflater.inflate(R.layout.nearbay_pop, null);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.nearbay_pop_group);
		RadioButton car = (RadioButton) view.findViewById(R.id.nearbay_pop_car);
		RadioButton define = (RadioButton) view.findViewById(R.id.nearbay_pop_define);
		RadioButton all = (RadioButton) view.findViewById(R.id.nearbay_pop_all);
		// Any value other than 0 or 1 checks the custom option.
		if (filter_flag == 0)
		{
			group.check(R.id.nearbay_pop_all);
		}
		else if (filter_flag == 1)
		{
			group.check(R.id.nearbay_pop_car);
		}
		else
		{
			group.check(R.id.nearbay_pop_define);
		}
		// Option taps go to this fragment's onClick, whose cases dismiss menuWindow before acting.
		car.setOnClickListener(this);
		define.setOnClickListener(this);
		all.setOnClickListener(this);
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth(); // 获取屏幕分辨率宽度
		// Half the screen width minus 30 px, e.g. 1080 px wide gives 510 px.
		menuWindow = new PopupWindow(view, screenWidth / 2 - 30, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		menuWindow.setOutsideTouchable(true); // 设置PopupWindow外部可触摸
		menuWindow.update();
		// Anchored to the top-right of the window, 5 dp from the right edge and 75 dp from the
		// top.
		menuWindow.showAtLocation(tit, Gravity.TOP | Gravity.RIGHT, DensityUtil.dip2px(getActivity(), 5),
				DensityUtil.dip2px(getActivity(), 75));
	}

	private void getNearBays()
	{
		// Responses can arrive after detach; no request is sent while the fragment has no
		// activity.
		if (getActivity() != null)
		{
			JsonObject jsonObject = new JsonObject();
			// Without a fix the request still goes out, just without coordinates.
			if (bdLocation != null)
			{
				jsonObject.addProperty("longtitude", String.valueOf(bdLocation.getLongitude()));
				jsonObject.addProperty("latitude", String.valueOf(bdLocation.getLatitude()));
			}
			if (ToosUtils.isStringNotEmpty(carMaster))
			{
				jsonObject.addProperty("carMaster", carMaster);
			}
			if (ToosUtils.isStringNotEmpty(sex))
			{
				jsonObject.addProperty("sex", sex);
			}
			if (ToosUtils.isStringNotEmpty(service))
			{
				jsonObject.addProperty("service", service);
			}
			// Sent as a string, like the coordinates.
			jsonObject.addProperty("pageNo", String.valueOf(pageNo));
			RequestParams rp = new RequestParams();
			// The stored token is sent as the sign parameter alongside the JSON payload.
			rp.addBodyParameter("sign", ShareDataTool.getToken(getActivity()));
			rp.addBodyParameter("nearUserJson", jsonObject.toString());
			HttpUtils httpUtils = new HttpUtils();
			// 20 000 ms timeout.
			httpUtils.configTimeout(1000 * 20);
			httpUtils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/lbs/getNearUserList", rp, new RequestCallBack<String>()
			{
				@Override
				public void onStart()
				{
					// proShow is read when the request starts, so it must be set before
					// getNearBays is called.
					if (proShow)
					{
						pro.setVisibility(View.VISIBLE);
					}
					else
					{
						pro.setVisibility(View.GONE);
					}
					super.onStart();
				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					// Every failure ends both list states and disables load-more, so the user must
					// pull to refresh to retry.
					pro.setVisibility(View.GONE);
					ToastUtils.displayFailureToast(getActivity());
					listView.onRefreshComplete();
					listView.onLoadMoreComplete();
					listView.setCanLoadMore(false);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					pro.setVisibility(View.GONE);
					Gson gson;
					try
					{
						gson = new Gson();
						LogManager.LogShow("----", responseInfo.result, 112);
						// First pass only checks msg and whether result is present; the list is
						// parsed in a second pass below.
						ReturnAllState returnAllState = gson.fromJson(responseInfo.result, ReturnAllState.class);
						if (Constant.RETURN_OK.equals(returnAllState.msg))
						{
							if (returnAllState.result != null && ToosUtils.isStringNotEmpty(String.valueOf(returnAllState.result)))
							{
								NearBayListState listState = gson.fromJson(responseInfo.result, NearBayListState.class);
								// An empty page, including on load-more, stops further paging.
								if (listState.result == null || listState.result.size() == 0)
								{// 无数据
									listView.onRefreshComplete();
									listView.onLoadMoreComplete();
									listView.setCanLoadMore(false);
									ToastUtils.displayShortToast(getActivity(), "无数据");
								}
								else
								{// 请求成功
									for (int i = 0; i < listState.result.size(); i++)
									{
										entities.add(listState.result.get(i));
									}
									adapter.notifyDataSetChanged();
									// Page 0 came from refresh or a filter change, so only the
									// refresh state needs ending.
									if (pageNo == 0)
									{
										listView.onRefreshComplete();
									}
									else
									{
										listView.onRefreshComplete();
										listView.onLoadMoreComplete();
									}
									// A non-empty page re-enables load-more, even if it was the
									// last page on the server.
									listView.setCanLoadMore(true);
								}
							}
							else
							{
								listView.onRefreshComplete();
								listView.onLoadMoreComplete();
								listView.setCanLoadMore(false);
								ToastUtils.displayShortToast(getActivity(), "无数据");
							}

						}
						else
						{
							// On error the body is parsed again as ReturnState to read msg and the
							// server's message text.
							ReturnState state = gson.fromJson(responseInfo.result, ReturnState.class);
							if (Constant.TOKEN_ERR.equals(state.msg))
							{// 重新登录
								// An expired or invalid token sends the user to log in again
								// instead of showing a toast.
								ToosUtils.Relogin(getActivity());
							}
							else
							{
								ToastUtils.displayShortToast(getActivity(), state.result);
							}
							listView.onRefreshComplete();
							listView.onLoadMoreComplete();
							listView.setCanLoadMore(false);
						}
					}
					catch (Exception e)
					{
						// Any parse or type failure ends both list states and disables paging like
						// a network failure.
						e.printStackTrace();
						listView.onRefreshComplete();
						listView.onLoadMoreComplete();
						listView.setCanLoadMore(false);
						ToastUtils.displaySendFailureToast(getActivity());
					}

				}
			});
		}
	}
}
