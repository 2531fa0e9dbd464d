/*
 * Thin Dialog subclass; the caller supplies the theme and fills in content.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框：内容与按钮由调用者设置。
 */
public class general_buy_dialog extends Dialog {

	public general_buy_dialog(Context context, int theme) {
		super(context, theme);
	}
}
