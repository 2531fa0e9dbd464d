/*
 * Plain Dialog subclass that only passes the context and theme resource on to Dialog.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框：内容与按钮由调用者设置。
 */
public class Fanli_login_Dialog extends Dialog {

	public Fanli_login_Dialog(Context context, int theme) {
		super(context, theme);
	}
}
