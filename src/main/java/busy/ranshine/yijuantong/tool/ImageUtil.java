/*
 * Accepts the text after the first '#' (all of it if none) when it starts with http and ends in an
 * image extension, ignoring case.
 */
package busy.ranshine.yijuantong.tool;

/**
 * 判断推送内容("标题#地址")中的地址是否为图片
 */
public class ImageUtil {
	public static boolean isImageUrl(String message) {
		if (message == null) {
			return false;
		}
		String url = message.substring(message.indexOf("#") + 1).trim().toLowerCase();
		return url.startsWith("http") && url.matches(".*\\.(jpg|jpeg|png|gif|bmp)");
	}
}
