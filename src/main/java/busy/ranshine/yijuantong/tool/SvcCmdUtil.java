/*
 * Routes a server command to the update-notice dialog: both "new_ver" and "pushed_message" go
 * through process_new_ver, differing only in where the file size comes from, and while the static
 * busy flag is set every command is dropped.
 */
package busy.ranshine.yijuantong.tool;

import android.app.Activity;
import android.util.Log;

import busy.ranshine.yijuantong.service.UpdateManager;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;

public class SvcCmdUtil
{
	public static boolean m_is_processing_server_command = false;
	public static String s_str_skipped_version = "";
	public static boolean process_server_command(
			Activity THIS,
			String str_svc_command,
			String str_int_param1, 
			String str_int_param2, 
			String str_str_param1, 
			String str_url_param1, 
			String str_msg_param2)
	{
		boolean ret_value = false;
		// A set flag returns false at once, and unrecognised command names also fall through to
		// false.
		if (m_is_processing_server_command)
		{
			Log.e("msg", "discard message for pading:" + m_is_processing_server_command);
			return ret_value;
		}
		else if (str_svc_command.compareTo("new_ver") == 0)
		{
			ret_value = process_new_ver(THIS, str_str_param1, str_url_param1, 100);
		}
		else if (str_svc_command.compareTo("pushed_message") == 0)
		{
			// Long.parseLong throws NumberFormatException if the second integer parameter is not a
			// number.
			ret_value = process_new_ver(THIS, str_str_param1, str_url_param1, Long.parseLong(str_int_param2));
		}
		
		return ret_value;
	}
	
	public static boolean process_new_ver(Activity THIS, String str_file_title, String str_file_url, long int_file_size)
	{
		// The application object must be a KeeperSundrySetting to supply the release version, or
		// the cast throws.
		KeeperSundrySetting app = (KeeperSundrySetting) THIS.getApplication();
		UpdateManager update_mgr = new UpdateManager(THIS);
		update_mgr.apkTitle = str_file_title;
		update_mgr.apkSiz = int_file_size;
		update_mgr.showNoticeDialog(app.s_str_product_release_ver, s_str_skipped_version);
		
		return true;
	}	
}
