/*
 * One-method interface whose implementers return a string from getTaoBaoInfo.
 */
package busy.ranshine.yijuantong.service.broadcast;

/**
 * 绑定的服务返回的接口: 取淘宝用户的头像地址
 */
public interface ITaoBao {
	String getTaoBaoInfo();
}
