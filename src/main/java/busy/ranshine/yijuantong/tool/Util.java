/*
 * Checks form fields by whole-string regex matches, each returning false for null.
 */
package busy.ranshine.yijuantong.tool;

/**
 * 表单检查: 手机号, QQ 号, 邮箱, 二代身份证号
 */
public class Util {
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	// QQ 号: 5 到 11 位数字,不以 0 开头
	public static boolean isMobileNOabc(String qq) {
		return qq != null && qq.matches("[1-9]\\d{4,10}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	// 二代身份证: 18 位,最后一位可为 X
	public static boolean isIdcard(String idcard) {
		return idcard != null && idcard.matches("\\d{17}[\\dXx]");
	}

	// 二代身份证的校验码
	public static boolean verify(String idcard) {
		if (!isIdcard(idcard)) {
			return false;
		}
		// The weighted sum of the first 17 digits mod 11 indexes the check string; for
		// 11010519491231002X the sum is 167, 167 % 11 = 2, and index 2 is X, so it passes.
		int[] weight = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		String check = "10X98765432";
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * weight[i];
		}
		return check.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
	}
}
