/*
 * Returns a per-install id: a random UUID that is written once to INSTALLATION in the app's files
 * directory, read back and cached in sID.
 */
package busy.ranshine.yijuantong.setting;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 安装标识: 首次调用时生成并保存在私有文件中,以后不变
 */
public class KeeperInstallationId {
	private static String sID = null;
	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * synchronized so that two first calls cannot both create the file. Any I/O failure is
	 * rethrown as a RuntimeException.
	 */
	public synchronized static String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					out.write(UUID.randomUUID().toString().getBytes());
					out.close();
				}
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				sID = new String(bytes);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
