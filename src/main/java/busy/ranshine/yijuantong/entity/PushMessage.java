/*
 * Immutable holder for one push message: all three strings are set only in the constructor and
 * returned exactly as given, unparsed.
 */
package busy.ranshine.yijuantong.entity;

/**
 * 推送消息: 内容,推送时间(yyyy-MM-dd HH:mm:ss),结束时间
 */
public class PushMessage {
	private String message;
	private String pushTime;
	private String endtime;

	public PushMessage(String message, String pushTime, String endtime) {
		this.message = message;
		this.pushTime = pushTime;
		this.endtime = endtime;
	}

	public String getMessage() {
		return message;
	}

	public String getPushTime() {
		return pushTime;
	}

	public String getEndtime() {
		return endtime;
	}
}
