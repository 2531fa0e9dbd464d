/*
 * A grid view that asks for the next page when the user scrolls to the end. onScroll decides
 * whether more can be loaded, asking the listener only while the last item is visible.
 * onScrollStateChanged acts on that flag when scrolling stops or flings, raising the page index
 * and calling the listener. Both callbacks share the canLoad flag and the page counter, and they
 * fire only after setAdapter has registered the view as its own scroll listener.
 */
package busy.ranshine.yijuantong.control;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridPageView extends GridView implements AbsListView.OnScrollListener {
	private static String Tag = GridPageView.class.getSimpleName();
	
	/**
	 * Starts at 0, so the first request passes page 1, and nothing here resets it.
	 */
	private int currentPageIndex = 0;
	private int pageSize = 0;
	private Boolean canLoad = false;
	private OnPageLoadListener listener;

	public GridPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GridPageView(Context context) {
		super(context);
	}
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {  
		// Paging depends on the adapter being set here; a scroll listener set later replaces this
		// one and stops paging.
		setOnScrollListener(this);
		super.setAdapter(adapter);  
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//scrollState有三种可能：SCROLL_STATE_IDLE、SCROLL_STATE_TOUCH_SCROLL、SCROLL_STATE_FLING，只要判断为SCROLL_STATE_IDLE或者SCROLL_STATE_FLING就“进入翻页状态”
		if(scrollState == OnScrollListener.SCROLL_STATE_FLING)
		{
			Log.e("test scroll", "开始滚动：SCROLL_STATE_FLING");
		}
		if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
		{
			Log.e("test scroll", "正在滚动：SCROLL_STATE_TOUCH_SCROLL");
		}
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE)
		{
			Log.e("test scroll", "已经停止：SCROLL_STATE_IDLE");
		}
		
	 	if((scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING) && canLoad)
		{
			if(listener != null){
				currentPageIndex += 1;
				listener.onPageChanging(pageSize, currentPageIndex);
				Log.v(Tag, String.valueOf(currentPageIndex));
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		// Cleared on every scroll so a true left over from an earlier bottom reach can't start a
		// load after the user scrolls back up.
		canLoad = false;
		if(listener != null){
			//拉动到达底部并且判断是否还有没有加载到的数据
			if(firstVisibleItem + visibleItemCount == totalItemCount)
			{
				canLoad = listener.canLoadData();
			}
		}
	}

	private void BuildProgressBar()
	{
	}	


	public void setOnPageLoadListener(OnPageLoadListener listener){
		this.listener = listener;
	}

	public interface OnPageLoadListener {
		boolean canLoadData();
		void onPageChanging(int pageSize, int pageIndex);
	}
}
