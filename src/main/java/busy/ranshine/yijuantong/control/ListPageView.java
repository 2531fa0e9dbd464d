/*
 * A list view that loads further pages as the user reaches the end and shows load status in a
 * footer row. setAdapter registers the view as its own scroll listener and adds the footer before
 * passing the adapter to the base class. onScroll then sets canLoad when the last row is visible
 * and the listener has more data. onScrollStateChanged, on idle or fling, raises the page index
 * and asks the listener for that page. The show methods move to the end of the list and switch
 * footer parts to report loading, no data, finished or a lost connection. Each public method
 * catches and prints exceptions instead of throwing them.
 */
package busy.ranshine.yijuantong.control;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import busy.ranshine.yijuantong.setting.KeeperSundrySetting;

import net.jallarex.yijuantong.R;

public class ListPageView extends ListView implements AbsListView.OnScrollListener {

	private static String Tag = ListPageView.class.getSimpleName();
	/**
	 * Starts at 0 and only grows, so the first request passes page 1.
	 */
	private int currentPageIndex = 0;
	private int pageSize = 0;
	private Boolean canLoad = false;
	private OnPageLoadListener listener;

	public ListPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListPageView(Context context) {
		super(context);
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		try {
			setOnScrollListener(this);
			// The footer is added before super.setAdapter because older platform versions accept
			// addFooterView only before an adapter is set.
			BuildProgressBar();
			super.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// scrollState有三种可能：SCROLL_STATE_IDLE、SCROLL_STATE_TOUCH_SCROLL、SCROLL_STATE_FLING，只要判断为SCROLL_STATE_IDLE或者SCROLL_STATE_FLING就“进入翻页状态”
		try {
			if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				Log.e("test scroll", "开始滚动：SCROLL_STATE_FLING");
			}
			if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				Log.e("test scroll", "正在滚动：SCROLL_STATE_TOUCH_SCROLL");
			}
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				Log.e("test scroll", "已经停止：SCROLL_STATE_IDLE");
			}

			// A load needs both a stop or fling and the bottom flag from the latest onScroll; a
			// touch scroll alone never loads.
			if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING) && canLoad) {
				if (listener != null) {
					currentPageIndex += 1;
					listener.onPageChanging(pageSize, currentPageIndex);
					Log.v(Tag, String.valueOf(currentPageIndex));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {
			// Reset on each callback so the flag holds only for the current scroll position.
			canLoad = false;
			if (listener != null) {
				// 拉动到达底部并且判断是否还有没有加载到的数据
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					canLoad = listener.canLoadData();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setProggressBarVisible(Boolean isVisible) {
		try {
			int visibleStatus = View.VISIBLE;
			if (!isVisible) {
				visibleStatus = View.GONE;
			}
			if (footerLayout != null) {
				// With six or fewer rows the list stays where it is; longer lists move to the
				// position equal to the item count, the end of the list.
				if(getAdapter().getCount() > 6)
				{
					// 移动到当前页底部
					this.setSelection(getAdapter().getCount());
				}
				llyDisConnect.setVisibility(View.GONE);
				tip_progress.setVisibility(visibleStatus);
				tip_text.setVisibility(visibleStatus);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDisConnectException() {
		try {
			if (footerLayout != null) {
				// getAdapter must be non-null here; if it is null, the exception is caught and the
				// footer is left unchanged.
				this.setSelection(getAdapter().getCount()); // 移动到当前页底部
				llyDisConnect.setVisibility(View.VISIBLE);
				tip_progress.setVisibility(View.GONE);
				tip_text.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showLoadFinishInfo() {
		try {
			if (footerLayout != null) {
				this.setSelection(getAdapter().getCount()); // 移动到当前页底部
				llyDisConnect.setVisibility(View.GONE);
				tip_progress.setVisibility(View.GONE);
				tip_text.setVisibility(View.VISIBLE);
				tip_text.setText("全部数据加载完毕");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showEmptyInfo() {
		try {
			if (footerLayout != null) {
				this.setSelection(getAdapter().getCount()); // 移动到当前页底部
				llyDisConnect.setVisibility(View.VISIBLE);
				((TextView) llyDisConnect.findViewById(R.id.txtDisConnect)).setText("无查询数据");
				tip_progress.setVisibility(View.GONE);
				tip_text.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stays null when no footer was built, which makes every show method a no-op.
	 */
	private LinearLayout footerLayout;
	public LinearLayout llyDisConnect;
	public ProgressBar tip_progress;
	public TextView tip_text;

	private void BuildProgressBar() {
		try {
			// No footer is built while the shared isFenLeiPage flag is set, and any existing
			// footer, including one added elsewhere, stops a repeated setAdapter from adding
			// another.
			if(!KeeperSundrySetting.isFenLeiPage && this.getFooterViewsCount() == 0){
				// 建立底部查询指示栏
				footerLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.lsvw_footer, null);
				this.llyDisConnect = (LinearLayout) footerLayout.findViewById(R.id.llyDisConnect);
				this.tip_progress = (ProgressBar) footerLayout.findViewById(R.id.tip_progress);
				this.tip_text = (TextView) footerLayout.findViewById(R.id.tip_text);
	
				llyDisConnect.setVisibility(View.GONE);
				tip_progress.setVisibility(View.VISIBLE);
				tip_text.setVisibility(View.VISIBLE);
				this.addFooterView(footerLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnPageLoadListener(OnPageLoadListener listener) {
		this.listener = listener;
	}

	public interface OnPageLoadListener {
		boolean canLoadData();

		void onPageChanging(int pageSize, int pageIndex);
	}
}
