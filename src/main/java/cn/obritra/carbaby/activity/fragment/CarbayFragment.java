/*
 * Shows a paged feed of posts from the server, either all posts (flag 1) or those of followed
 * models (flag 0), chosen with the radio group. flag, pageNo and entities are fields of the
 * fragment and outlive view recreation. entities is handed by reference to the adapter, which is
 * rebuilt whenever flag changes. getDynamic fetches page pageNo; it replaces the list on page 0
 * and appends on later pages. doAction posts follow, unfollow or delete requests and then reloads
 * page 0, with row actions arriving through handler as message codes.
 */
package cn.obritra.carbaby.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.activity.CarbayDetailActivity;
import cn.obritra.carbaby.activity.CarbayPushTextActivity;
import cn.obritra.carbaby.adapter.CarbayListViewAdapter;
import cn.obritra.carbaby.dialog.PushSelectDialog;
import cn.obritra.carbaby.model.CarBayAllState;
import cn.obritra.carbaby.model.CarbayAllEntity;
import cn.obritra.carbaby.model.ReturnAllState;
import cn.obritra.carbaby.model.ReturnState;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.LogManager;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.CustomListView;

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
 * 车宝：全部动态 / 我关注的模特的动态，右上角发布
 */
public class CarbayFragment extends Fragment implements View.OnClickListener {

	private TextView title, push;
	private RadioGroup group;
	private CustomListView listView;
	private View pro;
	private CarbayListViewAdapter adapter;
	/**
	 * Shared with the adapter, so clearing or adding here changes what the list shows once
	 * notifyDataSetChanged runs.
	 */
	private List<CarbayAllEntity> entities = new ArrayList<CarbayAllEntity>();
	private int flag = 1;// 1 全部动态，0 我关注的模特的动态（适配器 flag 0 时不显示关注按钮）
	/**
	 * Zero-based page index sent to the server. It is reset to 0 for every full reload and only
	 * increased by load-more.
	 */
	private int pageNo = 0;

	public CarbayFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.carbay_main, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		title = (TextView) view.findViewById(R.id.title_text);
		push = (TextView) view.findViewById(R.id.title_com);
		group = (RadioGroup) view.findViewById(R.id.carbay_main_group);
		listView = (CustomListView) view.findViewById(R.id.carbay_main_list);
		pro = view.findViewById(R.id.carbay_main_pro);
		title.setText("车宝");
		push.setVisibility(View.VISIBLE);
		push.setText("发布");
		push.setOnClickListener(this);
		setList();
		// 界面重建时保持原来的选择
		group.check(flag == 1 ? R.id.carbay_main_all : R.id.carbay_main_follow);
		// The listener is attached after check, so restoring the selection does not clear the list
		// or start a request.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				flag = checkedId == R.id.carbay_main_all ? 1 : 0;
				pageNo = 0;
				// Clearing the list and rebuilding the adapter before the request keeps the other
				// tab's posts from showing while the new page loads.
				entities.clear();
				setList();
				getDynamic(true);
			}
		});
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNo = 0;
				// Pull-to-refresh reloads page 0 without the centre progress view.
				getDynamic(false);
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The next page gets appended, because pageNo is no longer 0 when getDynamic
				// handles the reply.
				pageNo++;
				getDynamic(false);
			}
		});
	}

	// 适配器的 flag 只能在构造时给出，切换时重建
	private void setList() {
		// The adapter gets handler so its row buttons can post the message codes handled below.
		adapter = new CarbayListViewAdapter(getActivity(), flag, entities, handler);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 发布、评论、进主页关注后回来都重新加载第一页
		pageNo = 0;
		// The centre progress view appears only when there is nothing to show yet. Otherwise the
		// old list stays visible while page 0 reloads.
		getDynamic(entities.isEmpty());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_com:
			// The dialog reports its choice through handler, for example code 1555 to write a text
			// post.
			new PushSelectDialog(getActivity(), handler);
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Here msg.obj carries the entity itself. Codes 2001 and 333 carry an Integer position
			// into entities, and code 40 carries the position in arg1.
			case 2000:// 关注该模特
				doAction("/v1/favorite/save", "modelUserId", ((CarbayAllEntity) msg.obj).userId);
				break;
			case 2001:// 点赞
				CarbayDetailActivity.praise(getActivity(), entities.get((Integer) msg.obj), adapter);
				break;
			case 333:// 分享
				CarbayDetailActivity.share(getActivity(), entities.get((Integer) msg.obj));
				break;
			case 40:// 确认框：-1 删除动态，-2 取消关注发布者
				if (msg.arg2 == -1) {
					doAction("/v1/dynamic/delete", "dynamicId", entities.get(msg.arg1).id);
				} else if (msg.arg2 == -2) {
					doAction("/v1/favorite/delete", "modelUserId", entities.get(msg.arg1).userId);
				}
				break;
			case 1555:// 发文字
				startActivity(new Intent(getActivity(), CarbayPushTextActivity.class));
				break;
			}
		};
	};

	/**
	 * 取第 pageNo 页动态，第 0 页替换列表；showPro 显示中间的进度条
	 */
	private void getDynamic(final boolean showPro) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(getActivity()));
		rp.addBodyParameter("flag", String.valueOf(flag));
		rp.addBodyParameter("pageNo", String.valueOf(pageNo));
		HttpUtils utils = new HttpUtils();
		// Each request gives up after 20 000 ms and then lands in onFailure.
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + "/v1/dynamic/findDynamic", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						pro.setVisibility(showPro ? View.VISIBLE : View.GONE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						ToastUtils.displayFailureToast(getActivity());
						// Both list footers are reset and load-more is switched off. The next
						// successful full page turns it back on.
						listView.onRefreshComplete();
						listView.onLoadMoreComplete();
						listView.setCanLoadMore(false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pro.setVisibility(View.GONE);
						listView.onRefreshComplete();
						listView.onLoadMoreComplete();
						listView.setCanLoadMore(false);
						try {
							Gson gson = new Gson();
							LogManager.LogShow("----", responseInfo.result, 112);
							// This first parse only reads msg. The typed list is parsed again from
							// the same text, but only when result is present and its text is not
							// empty.
							ReturnAllState allState = gson.fromJson(responseInfo.result, ReturnAllState.class);
							if (Constant.RETURN_OK.equals(allState.msg)) {
								List<CarbayAllEntity> list = null;
								if (allState.result != null && ToosUtils.isStringNotEmpty(String.valueOf(allState.result))) {
									list = gson.fromJson(responseInfo.result, CarBayAllState.class).result;
								}
								// Page 0 replaces the list, so a refresh, or a reload after an
								// action, does not duplicate posts.
								if (pageNo == 0) {
									entities.clear();
								}
								if (list != null) {
									entities.addAll(list);
									// A page of 10 or more posts keeps load-more on. A page of 7
									// posts, for example, ends paging.
									listView.setCanLoadMore(list.size() >= 10);
								}
								adapter.notifyDataSetChanged();
								if (entities.isEmpty()) {
									ToastUtils.displayShortToast(getActivity(), flag == 1 ? "暂无动态" : "关注的模特暂无动态");
								}
							} else {
								// A failure reply is read again as ReturnState. A token error
								// sends the user to log in again, and any other message is shown
								// as-is.
								ReturnState state = gson.fromJson(responseInfo.result, ReturnState.class);
								if (Constant.TOKEN_ERR.equals(state.msg)) {
									ToosUtils.Relogin(getActivity());
								} else {
									ToastUtils.displayShortToast(getActivity(), state.result);
								}
							}
						} catch (Exception e) {
							// Malformed JSON, or a field missing from the reply, ends here with a
							// generic send-failure toast.
							e.printStackTrace();
							ToastUtils.displaySendFailureToast(getActivity());
						}
					}
				});
	}

	// 关注、取消关注、删除动态：成功后提示并重新加载第一页
	private void doAction(String path, String key, String value) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("sign", ShareDataTool.getToken(getActivity()));
		// The target id goes under the field name each endpoint expects: dynamicId for delete,
		// modelUserId for follow and unfollow.
		rp.addBodyParameter(key, value);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, Constant.ROOT_PATH + path, rp, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				pro.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayFailureToast(getActivity());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pro.setVisibility(View.GONE);
				try {
					Gson gson = new Gson();
					LogManager.LogShow("----", responseInfo.result, 112);
					ReturnState state = gson.fromJson(responseInfo.result, ReturnState.class);
					if (Constant.RETURN_OK.equals(state.msg)) {
						// Shows the server's own result text, then reloads page 0 so the change
						// appears in the feed.
						ToastUtils.displayShortToast(getActivity(), state.result);
						pageNo = 0;
						getDynamic(false);
					} else if (Constant.TOKEN_ERR.equals(state.msg)) {
						ToosUtils.Relogin(getActivity());
					} else {
						ToastUtils.displayShortToast(getActivity(), state.result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.displaySendFailureToast(getActivity());
				}
			}
		});
	}
}
