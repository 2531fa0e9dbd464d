/*
 * Sends blocking GET and form POST requests with Apache Commons HttpClient and returns the
 * response body as text. Both methods build their URL through escape and share execute, which
 * creates a new client for every call. getRequestInBackground wraps getRequest for pages that must
 * not block their UI thread.
 */
package busy.ranshine.yijuantong.service.asycload;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;

/**
 * HTTP 请求: GET 和表单 POST,返回应答正文 (同 CNetTaskDaemonSvc._load_dazhong_of_json_get 的读法)
 */
public class CHelperJson {

	/** 页面在 UI 线程上收到 getRequestInBackground 的应答正文 */
	public interface Reply {
		void onReply(String text);
	}

	public String getRequest(String url) throws Exception {
		return execute(new GetMethod(escape(url)), "UTF-8");
	}

	/**
	 * 在自己的线程上 getRequest(url), 再把应答正文交给页面的 UI 线程; 请求失败时交出 ""
	 */
	public void getRequestInBackground(final Activity page, final String url, final Reply reply) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = "";
				try {
					text = getRequest(url);
				} catch (Exception e) {
					// The error is only logged, and the reply still runs, so the page is never
					// left waiting.
					Log.e(page.getClass().getName(), "getRequest ==>" + e.toString());
				}
				final String result = text;
				page.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reply.onReply(result);
					}
				});
			}
		}).start();
	}

	public String sendPOSTRequest(String url, Map<String, String> params, String encoding) throws Exception {
		PostMethod postMethod = new PostMethod(escape(url));
		// Sets the charset used to encode the form parameters, and the same encoding decodes the
		// reply.
		postMethod.getParams().setContentCharset(encoding);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				postMethod.addParameter(new NameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return execute(postMethod, encoding);
	}

	private String execute(HttpMethod method, String encoding) throws Exception {
		HttpClientParams httpClientParams = new HttpClientParams();
		httpClientParams.setConnectionManagerTimeout(1000L);
		// Waits at most 1 s for a connection from the manager and 30 s for each socket read.
		httpClientParams.setSoTimeout(30000);
		HttpClient httpClient = new HttpClient(httpClientParams);
		try {
			// The HTTP status is not checked, so the body of an error page is returned like any
			// other.
			httpClient.executeMethod(method);
			StringBuffer stringBuffer = new StringBuffer();
			BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), encoding));
			String readLine;
			while ((readLine = inputStreamReader.readLine()) != null) {
				// Puts the platform separator only between lines, so "a\r\nb\n" becomes "a",
				// separator, "b".
				if (stringBuffer.length() > 0) {
					stringBuffer.append(System.getProperty("line.separator"));
				}
				stringBuffer.append(readLine);
			}
			inputStreamReader.close();
			return stringBuffer.toString();
		} finally {
			// Releases the connection even when executing or reading throws.
			method.releaseConnection();
		}
	}

	// 调用者直接拼接中文和空格等文字,按 UTF-8 转义; 已转义的 %xx 保留
	private static String escape(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Masks the signed byte to 0-255, so the bytes of non-ASCII characters compare as 0x80
			// and above.
			int c = b & 0xff;
			// Escapes control bytes, space, non-ASCII bytes and the listed characters. "%", "?",
			// "&", "=" and "/" are kept as they are, e.g. "a b" becomes "a%20b".
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
				sb.append(String.format("%%%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
