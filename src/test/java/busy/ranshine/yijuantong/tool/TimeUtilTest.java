package busy.ranshine.yijuantong.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilTest {
	@Test
	public void converTimePicksTheLargestUnitWithStrictBounds() {
		long now = System.currentTimeMillis() / 1000;
		assertEquals("2小时前", TimeUtil.converTime(now - 7200));
		assertEquals("60分钟前", TimeUtil.converTime(now - 3600));
		assertEquals("3天前", TimeUtil.converTime(now - 3 * 86400 - 10));
		assertEquals("刚刚", TimeUtil.converTime(now + 100));
	}
}
