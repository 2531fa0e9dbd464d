// Stand-in for the app's server (see AppServer): the endpoints, one method per php file, dispatching on
// act/query/set/channel/obj. Reply shapes are the ones the app's parsers read (notes/jobs.md section 4).
package yijuantong.server;

import java.util.Map;
import org.json.JSONObject;

class Routes {
	static Object answer(String file, Map<String, String> q, String host) throws Exception {
		return failed();
	}

	static JSONObject failed() throws Exception {
		return new JSONObject().put("result", "failed");
	}
}
