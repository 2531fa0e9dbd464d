/*
 * A plain holder for one queued network task, made of public mutable fields with defaults and no
 * methods. The code that fills it and the code that reads it must agree on the meaning of each
 * field.
 */
package busy.ranshine.yijuantong.service.asycload;

import android.graphics.Bitmap;

import java.util.Map;

import org.json.JSONObject;

/**
 * 一个排队的网络请求及其结果; 三个结果都为 null 时表示还未加载
 */
public class CNetTaskItem {
	public long id_task = 0;
	public long id_page_act = 0;
	public long id_page_row = -1;
	public int activity_general_type = 0;
	public Object activity_page = null;
	public int requested_data_stream_type = 0;
	public String m_str_uri = "";
	public String m_str_env_desc = "";
	public int m_int_cmd = 0;
	public int m_int_trying_time = 0;
	public boolean m_loadzip_state = false;
	public boolean m_bool_is_processing = false;
	/**
	 * It is final and separate for each item, so it can serve as that task's own monitor.
	 */
	public final Object m_lock_this = new Object();
	public Bitmap m_icon_the = null;
	public JSONObject m_json_the = null;
	public String m_text_the = null;
	public String m_str_exception = "";
	public Map<String, String> http_post_params = null;
}
