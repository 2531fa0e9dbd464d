/*
 * Two kinds of middle tag; reordering LEFT and RIGHT would change what stored rows mean.
 */
package busy.ranshine.yijuantong.entity;

/**
 * 首页中部标签的种类; middletag 表的 type 列保存其 ordinal
 */
public enum MiddleitemType {
	LEFT, RIGHT
}
