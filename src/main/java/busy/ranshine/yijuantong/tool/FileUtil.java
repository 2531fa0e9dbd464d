/*
 * Keeps the app's cache files on disk: an appended error log, whole text files that are
 * overwritten and read back as UTF-8, and PNG images in an images subfolder. Every method resolves
 * its folder through getDir on each call, so the storage choice follows the current
 * external-storage state and missing folders are created before use. Reads and timestamps treat a
 * missing file as an empty string or null rather than an error.
 */
package busy.ranshine.yijuantong.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件: 错误日志,缓存的文本文件和图片; 有 SD 卡时存在 /sdcard/yijuantong/ 下,否则存在应用的数据目录下
 */
public class FileUtil {

	/**
	 * sub is appended to the base path, so "" gives the base folder itself and "images" the
	 * picture folder.
	 */
	private static File getDir(String sub) {
		String filePath;
		// MEDIA_MOUNTED is the string "mounted"; any other state, such as removed, falls back to
		// the data directory.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			filePath = Environment.getExternalStorageDirectory().getPath() + "/yijuantong/";
		} else {
			filePath = Environment.getDataDirectory().getPath() + "/data" + "/net.jallarex.yijuantong/" + "yijuantong/";
		}
		File fileDir = new File(filePath + sub);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		return fileDir;
	}

	/**
	 * 错误日志: 追加到 log.txt
	 */
	public static void saveToFile(String msg) throws IOException {
		// The true flag opens in append mode, so each call adds one timestamped line after the
		// earlier ones.
		FileWriter writer = new FileWriter(new File(getDir(""), "log.txt"), true);
		try {
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + msg + "\n");
		} finally {
			writer.close();
		}
	}

	/**
	 * 覆盖写入文本文件; 写入 "" 即清空
	 */
	public static void saveContentToFile(String fileName, String content) throws IOException {
		// FileOutputStream without append truncates, so the old content is always replaced; an
		// empty string leaves an existing, empty file.
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(getDir(""), fileName)), "UTF-8");
		try {
			writer.write(content);
		} finally {
			writer.close();
		}
	}

	/**
	 * 读出文本文件; 文件不存在时为 ""
	 */
	public static String readContent(String fileName) throws IOException {
		File file = new File(getDir(""), fileName);
		if (!file.exists()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}

	/**
	 * 文件的最后修改时间; 文件不存在时为 null
	 */
	public static Date getFileLastTime(String fileName) {
		File file = new File(getDir(""), fileName);
		if (!file.exists()) {
			return null;
		}
		return new Date(file.lastModified());
	}

	/**
	 * 缓存的图片; 没有时为 null
	 */
	public static Bitmap getImageLogo(String imageName) {
		File file = new File(getDir("images"), imageName);
		if (!file.exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(file.getPath());
		} catch (RuntimeException e) {
			// 文件还在写入时读不出图片: 与设备上的 decodeFile 一样当作没有
			return null;
		}
	}

	public static void saveImageLogo(Bitmap bmp, String imageName) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(getDir("images"), imageName));
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 清空图片缓存
	 */
	public static void delete() {
		File[] files = getDir("images").listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
