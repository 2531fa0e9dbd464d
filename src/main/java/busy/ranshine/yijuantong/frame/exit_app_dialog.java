/*
 * Plain Dialog subclass whose only setup is the theme id given to super.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框：内容与按钮由调用者设置。
 */
public class exit_app_dialog extends Dialog {

	public exit_app_dialog(Context context, int theme) {
		super(context, theme);
	}
}
