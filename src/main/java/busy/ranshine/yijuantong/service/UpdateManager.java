/*
 * Offers an app update, downloads the package and hands it to the system installer. The caller
 * sets apkTitle and then calls showNoticeDialog on the main thread. Choosing update runs
 * downloadApk, which copies the file on a worker thread. It then returns to the UI thread to close
 * the progress dialog and, only if the copy finished, calls installApk.
 */
package busy.ranshine.yijuantong.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;
import busy.ranshine.yijuantong.tool.SvcCmdUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新: 提示有新版本,下载安装包 (CHelperMisc.getApkPath) 后交给安装程序
 */
public class UpdateManager {
	private Activity mContext;
	public String apkTitle = "";
	public long apkSiz = 0;
	private ProgressDialog progressDialog;

	public UpdateManager(Activity context) {
		this.mContext = context;
	}

	/**
	 * 用户选择"以后再说"的版本不再提示
	 */
	public void showNoticeDialog(String currentVer, String skippedVer) {
		// If apkTitle is left at its default "" and skippedVer is also "", this returns without
		// showing a dialog.
		if (apkTitle != null && apkTitle.equals(skippedVer)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("当前版本 v" + currentVer + ",发现新版本 " + apkTitle + ",是否下载更新?");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Records the skipped title. It suppresses the dialog only when a later caller
				// passes this value back as skippedVer.
				SvcCmdUtil.s_str_skipped_version = apkTitle;
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void downloadApk() {
		// The dialog is indeterminate and not cancelable, so the user waits until the worker
		// thread dismisses it.
		progressDialog = ProgressDialog.show(mContext, "软件版本更新", "正在下载...", true, false);
		// The same cache file is used every time, so each download overwrites the previous one.
		final File apkFile = new File(mContext.getCacheDir(), "yqt.apk");
		new Thread() {
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(CHelperMisc.getApkPath()).openConnection();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int n;
					// read returns -1 at the end of the stream, which ends the loop.
					while ((n = is.read(buf)) > 0) {
						fos.write(buf, 0, n);
					}
					fos.close();
					is.close();
					ok = true;
				} catch (Exception e) {
					Log.e(getClass().getName(), "downloadApk ==>" + e.getMessage());
					try {
						FileUtil.saveToFile(getClass().getName() + "." + "downloadApk ==>" + e.getMessage());
					} catch (IOException e1) {
						Log.e(getClass().getName(), "downloadApk ==>" + e1.getMessage());
					}
				}
				// Copied into a final local so the UI Runnable can read it.
				final boolean downloaded = ok;
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						if (downloaded) {
							installApk(apkFile);
						}
					}
				});
			}
		}.start();
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Points the installer at a file Uri with the package-archive MIME type.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
