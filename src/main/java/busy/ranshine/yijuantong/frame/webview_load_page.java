/*
 * Shows a pushed page in the goods_detail_tuangou screen. It copies the "content" extra of the
 * starting Intent into the "url" extra before the parent's onCreate runs.
 */
package busy.ranshine.yijuantong.frame;

import android.os.Bundle;
import android.util.Log;

import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;

/**
 * Shows the pushed web page named by the "content" extra, the same way goods_detail_tuangou shows
 * its "url" extra.
 */
public class webview_load_page extends goods_detail_tuangou {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// The page is loaded from "url" by goods_detail_tuangou, so the pushed address is handed
			// on under that name.
			getIntent().putExtra("url", getIntent().getStringExtra("content"));
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
		// This runs after the copy, so the parent already finds the address under "url". When
		// "content" is absent, "url" is set to null.
		super.onCreate(savedInstanceState);
	}
}
