/*
 * A vertical container that builds its own content: a two-column GridPageView, a footer inflated
 * from a layout with progress, text and disconnect parts, and a one-pixel divider image, added in
 * that order. The public show and set methods switch which footer parts are visible, to report
 * loading, no data, all data loaded or a lost connection. Each checks footerLayout first, because
 * it stays null if inflating the footer threw; they then rely on the three child views having been
 * found as well.
 */
package busy.ranshine.yijuantong.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.jallarex.yijuantong.R;

public class LinearGridLayout  extends LinearLayout {
	public GridPageView gridview;
	private LayoutInflater m_Inflater;
	public  LinearLayout footerLayout;
	public  LinearLayout llyDisConnect;
	public ProgressBar tip_progress;
	public TextView tip_text;
	
	public LinearGridLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public LinearGridLayout(Context context) {
		super(context);
		init();
	}
	
	private void init()
	{
		// HORIZONTAL is 0 and VERTICAL is 1, so the OR gives a vertical layout that stacks grid,
		// footer and divider top to bottom.
		setOrientation(LinearLayout.VERTICAL | LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		lp.setMargins(0, 0, 0, 0);
		this.setLayoutParams(lp);
		this.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		gridview = new GridPageView(getContext());
		// The grid is added before its layout params are changed, because getLayoutParams returns
		// the params that addView assigns; on a fresh view it can be null.
		this.addView(gridview);
		gridview.setNumColumns(2);
		gridview.setHorizontalSpacing(-1);
		gridview.setVerticalSpacing(-1);
	    //设置GridView背景 
		gridview.setBackgroundColor(Color.parseColor("#FFFFFF"));  
        //设置是否有竖直滚动条  
		gridview.setVerticalScrollBarEnabled(true);
		gridview.setGravity(Gravity.CENTER);
		gridview.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		gridview.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		
		// The footer is built and added before the divider, so the divider sits at the very
		// bottom.
		BuildProgressBar();
		rootLine = new ImageView(getContext());
		rootLine.setImageResource(R.drawable.lins); 
		rootLine.setScaleType(ImageView.ScaleType.FIT_XY);
		// Width fills the parent and height is fixed at 1 pixel, and FIT_XY stretches the image
		// across that strip.
		rootLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
		addView(rootLine);
	}
	
	private ImageView rootLine;
	private void BuildProgressBar()
	{
		try
		{
			//建立底部查询指示栏
			m_Inflater=LayoutInflater.from(getContext());
			footerLayout = (LinearLayout) m_Inflater.inflate(R.layout.lsvw_footer, null);
			
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// The negative top margin pulls the footer 10 pixels up into the grid's space above
			// it.
			lp.setMargins(0, -10, 0, 0);			
			footerLayout.setLayoutParams(lp);
			this.llyDisConnect = (LinearLayout) footerLayout.findViewById(R.id.llyDisConnect);
			this.tip_progress = (ProgressBar) footerLayout.findViewById(R.id.tip_progress);
			this.tip_text = (TextView) footerLayout.findViewById(R.id.tip_text);
			
			// The footer starts in the loading state, with the spinner and text shown and the
			// disconnect panel hidden.
			llyDisConnect.setVisibility(View.GONE);
			tip_progress.setVisibility(View.VISIBLE);
			tip_text.setVisibility(View.VISIBLE);
			footerLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			this.addView(footerLayout);
		}
		catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	public void showEmptyInfo(){
		if(footerLayout != null){
			llyDisConnect.setVisibility(View.VISIBLE);			
			((TextView) llyDisConnect.findViewById(R.id.txtDisConnect)).setText("无查询数据");
			tip_progress.setVisibility(View.GONE);
			tip_text.setVisibility(View.GONE);
		}
	}	
	public void showLoadFinishInfo(){
		if(footerLayout != null){
			llyDisConnect.setVisibility(View.GONE);
			tip_progress.setVisibility(View.GONE);
			tip_text.setVisibility(View.VISIBLE);
			tip_text.setText("全部数据加载完毕");
		}
	}
	public void showDisConnectException(){
		if(footerLayout != null){
			llyDisConnect.setVisibility(View.VISIBLE);
			tip_progress.setVisibility(View.GONE);
			tip_text.setVisibility(View.GONE);
		}
	}	
	/**
	 * true shows the spinner and text and false hides both; the disconnect panel is hidden either
	 * way.
	 */
	public void setProggressBarVisible(Boolean isVisible){
		int visibleStatus = View.VISIBLE;
		if(!isVisible){
			visibleStatus = View.GONE;
		}
		if(footerLayout != null){
			llyDisConnect.setVisibility(View.GONE);
			tip_progress.setVisibility(visibleStatus);
			tip_text.setVisibility(visibleStatus);
		}
	}	
}
