/*
 * Finds anchor tags whose href has a numeric id parameter and whose text has no nested tags,
 * appending one map per match to rows and the id to goodslist when it is a List; returns whether
 * any matched, and false for null input.
 */
package busy.ranshine.yijuantong.tool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析手机淘宝收藏页面: 每个商品链接 (带 id=) 成为一行 {id, title, click_url}
 */
public class MobileTaobaoParseUtil {
	/**
	 * Groups: 1 is the whole href, 2 the digits after id=, 3 the link text.
	 */
	private static final Pattern ITEM = Pattern.compile("<a[^>]+href=\"([^\"]*[?&]id=(\\d+)[^\"]*)\"[^>]*>([^<]+)</a>");

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static boolean LoadFromHtml(String htmltxt, List rows, Object goodslist, Object adapter) {
		if (htmltxt == null) {
			return false;
		}
		boolean found = false;
		Matcher m = ITEM.matcher(htmltxt);
		while (m.find()) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("id", m.group(2));
			row.put("title", m.group(3).trim());
			row.put("click_url", m.group(1).replace("&amp;", "&"));
			rows.add(row);
			if (goodslist instanceof List) {
				((List) goodslist).add(m.group(2));
			}
			found = true;
		}
		return found;
	}
}
