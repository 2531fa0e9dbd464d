/*
 * Static flags shared across the process; values persist until some page changes them.
 */
package busy.ranshine.yijuantong.frame;

/**
 * VIP 商品列表的状态：isGoodsListVipView 在 VIP 列表中为 true，isZheKou 为折扣模式（否则为红包模式）。
 */
public class goodslist_vip {

	public static boolean isGoodsListVipView = false;
	public static boolean isZheKou = false;
}
