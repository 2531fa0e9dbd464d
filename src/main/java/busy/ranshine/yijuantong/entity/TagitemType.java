/*
 * Three home-page tag kinds; adding a constant anywhere but the end shifts stored ordinals.
 */
package busy.ranshine.yijuantong.entity;

/**
 * 首页标签的种类; tag 表的 type 列保存其 ordinal
 */
public enum TagitemType {
	BENDI, ONLINE, HUODONG
}
