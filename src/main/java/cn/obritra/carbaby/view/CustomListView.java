/*
 * A ListView with a pull-to-refresh header and a load-more footer, both built in code.
 * onTouchEvent turns a downward drag that starts at the top, or reaches it, into header height
 * through setHeadHeight. The state moves from DONE through PULL_TO_REFRESH and RELEASE_TO_REFRESH,
 * and a release at full height enters REFRESHING and calls onRefresh. Load more starts when
 * scrolling stops with the last data row visible or when the footer is tapped. Callers must call
 * onRefreshComplete and onLoadMoreComplete when their work ends, or the header stays open and
 * later loads are ignored.
 */
package cn.obritra.carbaby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obritra.carbaby.utils.DensityUtil;

/**
 * 下拉刷新、加载更多的ListView
 * 固定有一个列表头（下拉刷新提示），所以条目的position比数据下标大1；
 * 列表尾为“加载更多”，可加载更多时显示，滚到最后一条或点击它时加载
 */
public class CustomListView extends ListView {

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多监听 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	// 列表头状态
	private static final int DONE = 0; // 收起
	private static final int PULL_TO_REFRESH = 1; // 下拉中，距离不够
	private static final int RELEASE_TO_REFRESH = 2; // 距离已够，松开刷新
	private static final int REFRESHING = 3; // 正在刷新

	/** 手指移动距离与列表头拉开高度之比 */
	private static final int RATIO = 2;

	private LinearLayout headView;
	private TextView headText;
	/** 列表头完全展开的高度，也是松开刷新的距离 */
	private int headContentHeight;

	private LinearLayout footView;
	private TextView footText;

	/**
	 * Read by both touch handling and startLoadMore; REFRESHING blocks new pulls and load-more.
	 */
	private int state = DONE;
	/** 本次手势是否从列表顶部开始记录 */
	private boolean recording;
	/** 本次手势是否已拉开列表头 */
	private boolean pulling;
	/**
	 * Y where pull measurement starts; moved when a drag reaches the top mid-gesture.
	 */
	private float startY;

	/**
	 * Starts false, so the footer text is hidden and load-more does nothing until
	 * setCanLoadMore(true).
	 */
	private boolean canLoadMore = false;
	private boolean loadingMore = false;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 50dp in pixels, 100px at density 2: this is both the full header height and the release
		// threshold, reached by a 200px finger drag since RATIO is 2.
		headContentHeight = DensityUtil.dip2px(context, 50);

		// 列表头：用负的上边距收起，下拉时逐渐露出
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.VERTICAL);
		headText = new TextView(context);
		headText.setGravity(Gravity.CENTER);
		headText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		headText.setTextColor(0xff666666);
		headView.addView(headText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headContentHeight));
		// The header starts collapsed: a top padding of minus headContentHeight pushes it out of
		// view.
		setState(DONE);
		setHeadHeight(0);
		// isSelectable false keeps the header from acting as an item, but it still takes position
		// 0.
		addHeaderView(headView, null, false);

		// 列表尾：加载更多，不能加载时隐藏文字，高度为0
		footView = new LinearLayout(context);
		footView.setOrientation(LinearLayout.VERTICAL);
		footText = new TextView(context);
		footText.setGravity(Gravity.CENTER);
		footText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		footText.setTextColor(0xff666666);
		footText.setText("加载更多");
		footText.setVisibility(View.GONE);
		footView.addView(footText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headContentHeight));
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer view is always in the list; only its text is hidden, and with GONE text it
		// measures zero height.
		addFooterView(footView, null, false);

		// 停止滚动时最后一条数据可见，则加载更多
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes header and footer: with 10 rows, the count is 12 and the limit
				// 10 is the last data row's position.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount()) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/** 是否还能加载更多（决定列表尾是否显示） */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		footText.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	/** 刷新结束，收起列表头 */
	public void onRefreshComplete() {
		setState(DONE);
		setHeadHeight(0);
	}

	/** 加载更多结束 */
	public void onLoadMoreComplete() {
		// Until this runs, startLoadMore returns early, so the load-more handler must call it.
		loadingMore = false;
		footText.setText("加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Only a gesture that begins with the list at the top may pull right away.
			recording = isAtTop();
			pulling = false;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// While refreshing, or with no refresh listener, pulls are ignored and the list
			// scrolls normally.
			if (state == REFRESHING || refreshListener == null) {
				break;
			}
			// A gesture that started mid-list can still pull once the list reaches the top; startY
			// is reset so the height starts from zero there.
			if (!recording && isAtTop()) {
				// 滚动到顶部后继续下拉，从这里开始记录
				recording = true;
				startY = ev.getY();
			}
			if (recording) {
				// The finger distance is halved, so a 150px drag gives a 75px header; moving up
				// gives a negative value.
				int height = (int) ((ev.getY() - startY) / RATIO);
				if (height > 0) {
					if (!pulling) {
						// 这次手势交给下拉刷新，列表自身取消按下、点击
						pulling = true;
						// Sent once per pull so the list drops its pressed state and fires no
						// click; returning true below keeps the list from scrolling.
						cancelListTouch(ev);
					}
					setHeadHeight(height);
					// With a 100px full height, a height of 99 shows the pull text and 100 or more
					// shows the release text.
					setState(height >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					return true;
				} else if (pulling) {
					// 推回顶部，收起列表头
					setHeadHeight(0);
					setState(DONE);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			if (pulling) {
				pulling = false;
				// Refresh starts only on a real UP past the threshold; a CANCEL or a short pull
				// collapses the header, and a REFRESHING header is left as it is.
				if (state == RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else if (state != REFRESHING) {
					setHeadHeight(0);
					setState(DONE);
				}
				// The finished pull is consumed so the list does not treat the release as a tap.
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void cancelListTouch(MotionEvent ev) {
		// A copy of the event is sent to ListView as CANCEL, then recycled because obtain takes it
		// from a pool.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/** 列表是否在最顶部（列表头之上没有内容） */
	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		// An empty list counts as top; otherwise the first child must not be scrolled above the
		// top padding.
		return getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop();
	}

	private void startRefresh() {
		setState(REFRESHING);
		// The header is held fully open while refreshing, until onRefreshComplete.
		setHeadHeight(headContentHeight);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// These guards allow one load at a time and none during a refresh; the text below shows
		// progress until onLoadMoreComplete.
		if (!canLoadMore || loadingMore || state == REFRESHING || loadMoreListener == null) {
			return;
		}
		loadingMore = true;
		footText.setText("正在加载...");
		loadMoreListener.onLoadMore();
	}

	/** 列表头露出的高度 */
	private void setHeadHeight(int height) {
		// Top padding is height minus full height. With a 100px full height, 0 gives -100
		// (hidden), 40 gives -60, and 150 gives +50, which stretches the header past its text.
		headView.setPadding(0, height - headContentHeight, 0, 0);
	}

	private void setState(int state) {
		// Only the text changes here; callers set the header height separately.
		this.state = state;
		switch (state) {
		case RELEASE_TO_REFRESH:
			headText.setText("松开刷新");
			break;
		case REFRESHING:
			headText.setText("正在刷新...");
			break;
		default:
			headText.setText("下拉刷新");
			break;
		}
	}
}
