/*
 * Static helpers for the app's file handling: checking, creating and deleting files and
 * directories, splitting names, measuring and formatting sizes, listing trees, saving a Bitmap as
 * JPEG and writing text lines. Most methods report failure by returning false, null, 0 or an empty
 * value rather than throwing, so callers must check results. writeLine relies on ensureFileExists
 * and ensureDirExists to build the path first, and createNoMediaFile hands its work to
 * TaskExecutor.
 */
package com.alvetro.niuwa.common.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.common.util.xutils.util.TaskExecutor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FileUtils2 {

	private final static String TAG = FileUtils2.class.getSimpleName();

	public final static String INTERACT_DIR = "/storage/emulated/0/com.alvetro.niuwa/interact";

	/**
	 * 判断文件路径是否存在
	 * 
	 * @param fileAbsolutePath
	 *            文件的绝对路径
	 * @return 文件存在返回true;不存在返回false
	 */
	public static final boolean pathExists(String fileAbsolutePath) {
		if (TextUtils.isEmpty(fileAbsolutePath)) {
			return false;
		}
		File file = new File(fileAbsolutePath);
		return fileExists(file);
	}

	/**
	 * 判断文件是否存在
	 */
	public static final boolean fileExists(File file) {
		if (file == null) {
			return false;
		}
		return file.exists();
	}

	/**
	 * 判断文件是否可以读取
	 */
	public static final boolean canOpen(String path) {
		return canOpen(new File(path));
	}

	/**
	 * 判断文件是否可以读取
	 */
	public static final boolean canOpen(File file) {
		boolean flag = false;
		InputStream is = null;
		// Opening a FileInputStream is the readability test. A missing file, a directory or an
		// unreadable file throws FileNotFoundException and leaves the result false, and a stream
		// that did open is closed at once.
		try {
			is = new FileInputStream(file);
			if (is != null) {
				flag = true;
			}
		} catch (FileNotFoundException e) {
		} finally {
			if (is != null) {
				IoUtils.closeQuietly(is);
			}
		}
		return flag;
	}

	/**
	 * 检查文件路径的文件是否存在,如果不存在则会新创建一个。根据true/false创建一个文件或者文件夹。
	 * 
	 * @param isDirectory
	 *            true:文件夹;false:文件
	 */
	public static final boolean createPath(String fileAbsolutePath, boolean isDirectory) {
		if (TextUtils.isEmpty(fileAbsolutePath)) {
			return false;
		}
		File file = new File(fileAbsolutePath);
		return createPath(file, isDirectory);
	}

	/**
	 * 检查文件是否存在, 创建一个文件或者文件夹。
	 * 
	 * @param isDirectory
	 *            true:文件夹;false:文件
	 */
	public static final boolean createPath(File file, boolean isDirectory) {
		boolean flag = false;
		if (file != null) {
			// Returns true only when this call created the entry, so a path that already exists
			// also gives false. Missing parent directories are created first so that mkdir or
			// createNewFile can succeed, and their own result is not checked.
			if (!fileExists(file)) {
				File parent = file.getParentFile();
				if (!fileExists(parent)) {
					parent.mkdirs();
				}
				if (isDirectory) {
					flag = file.mkdir();
				} else {
					try {
						flag = file.createNewFile();
					} catch (IOException e) {
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 从绝对路径中分割文件名和后缀
	 * 
	 * @param fileName
	 *            文件的绝对路径
	 * @return 一个长度为2的字符串数组,第一个为名字(无后缀),第二个为后缀。如果文件名无效,则返回null
	 */
	public static final String[] splitFileName(String fileName) {
		String str[] = null;
		if (!TextUtils.isEmpty(fileName)) {
			// Only the text after the last slash is split, at its last dot. A path ending in
			// /a/photo.tar.gz gives photo.tar and gz, and one ending in /a/readme gives readme and
			// an empty suffix. A path with no slash, or one ending in a slash, gives null.
			if (fileName.contains("/") && !fileName.endsWith("/")) {
				int index = fileName.lastIndexOf("/");
				String name = fileName.substring(index + 1);
				str = new String[2];
				if (name.contains(".") && !name.endsWith(".")) {
					index = name.lastIndexOf(".");
					str[0] = name.substring(0, index);
					str[1] = name.substring(index + 1);
				} else {
					str[0] = name;
					str[1] = "";
				}
			}
		}
		return str;
	}

	/**
	 * 从url中获取文件名
	 */
	public static final String getFileNameFromUrl(String fileUrl) {
		String name = null;
		if (!TextUtils.isEmpty(fileUrl)) {
			// Returns everything after the last slash, query text included, so a string ending in
			// /img/a.png?x=1 gives a.png?x=1. The result is null when there is no slash or the
			// slash is the last character.
			int index = fileUrl.lastIndexOf("/");
			if (index != -1 && index < (fileUrl.length() - 1)) {
				try {
					name = fileUrl.substring(index + 1);
				} catch (Exception e) {
				}
			}
		}
		return name;
	}

	/**
	 * 递归删除目录下的所有文件及子目录下所有文件
	 * 
	 * @param dir
	 *            将要删除的文件目录
	 * @return dir为null时返回false;无法列出目录内容时返回删除dir本身的结果;其余情况返回true
	 */
	public static boolean deleteRecursively(File dir) {
		if (null == dir) {
			return false;
		}
		// If the listing is null, for example because dir is a regular file, dir itself is deleted
		// and that result is returned. Otherwise files are deleted and subdirectories go through
		// this same method, and the individual delete results are ignored.
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files == null) {
				return dir.delete();
			} else {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteRecursively(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return true;
	}

	/**
	 * 获取文件的后缀名
	 */
	public static String getFileExtension(String filename) {
		String exd = "";
		try {
			// With no dot, lastIndexOf gives -1 and the whole name is returned, so readme gives
			// readme, while a.tar.gz gives gz. A null name throws inside the try and yields an
			// empty string.
			exd = filename.substring(filename.lastIndexOf(".") + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exd;
	}

	/**
	 * 删除文件
	 */
	public static void deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			// Empty paths and missing files are ignored, and the boolean result of delete is not
			// reported.
			if (file.exists()) {
				try {
					file.delete();
				} catch (Exception e) {
					CrashReporter.logException(e);
				}
			}
		}
	}

	/**
	 * 获取文件的大小,单位:byte
	 * 
	 * @param path
	 *            文件所在绝对路径
	 */
	public static long getFileSize(String path) {
		long size = 0;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			// Returns 0 for empty paths and missing files. For a directory, File.length gives a
			// platform-defined value rather than its content size, so getDirSize is the one to use
			// there.
			if (file.exists()) {
				size = file.length();
			}
		}
		return size;
	}

	/**
	 * 保存bitmap到jpg文件
	 * 
	 * @param bitmap
	 *            bitmap
	 * @param saveUrl
	 *            保存的目录
	 * @param fileNamePrefix
	 *            文件名前缀
	 * @return 返回文件
	 */
	public static File saveBitmapAsJpeg(Bitmap bitmap, String saveUrl, String fileNamePrefix) {
		File dir = new File(saveUrl);
		// mkdir creates only the last directory level, so the parent of saveUrl must already
		// exist.
		if (!dir.exists()) {
			dir.mkdir();
		}
		String fileName = fileNamePrefix + ".jpg";
		File file = new File(dir, fileName);
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting. The returned File names the target path
			// even when opening or writing failed, because errors are only printed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Flattens the tree under the given File or path string into a list of regular files, walking
	 * depth first; any other object is turned into a path with toString, so it must not be null. A
	 * missing path gives an empty list, a plain file gives a one-element list, and directories
	 * themselves are never added.
	 */
	public static ArrayList<File> listFiles(Object object) {
		File file;
		if (object instanceof File) {
			file = (File) object;
		} else {
			file = new File(object.toString());
		}
		File[] files;
		ArrayList<File> arrayList = new ArrayList<File>();
		if (file.isFile()) {
			arrayList.add(file);
		} else if (file.isDirectory()) {
			files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				File fileOne = files[i];
				arrayList.addAll(listFiles(fileOne));
			}
		}
		return arrayList;
	}

	/**
	 * 获得目录下面的所有file的名字
	 */
	public static ArrayList<String> listFileNames(Object object) {
		// Same walk as listFiles but collects bare names, so files with the same name in different
		// directories show up as duplicates.
		File file;
		if (object instanceof File) {
			file = (File) object;
		} else {
			file = new File(object.toString());
		}
		File[] files;
		ArrayList<String> arrayList = new ArrayList<String>();
		if (file.isFile()) {
			arrayList.add(file.getName().toString());
		} else if (file.isDirectory()) {
			files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				File fileOne = files[i];
				arrayList.addAll(listFileNames(fileOne));
			}
		}
		return arrayList;
	}

	/**
	 * 在应用缓存根目录下创建防止多媒体扫描的.nomedia文件
	 */
	public static void createNoMediaFile() {
		// The check and write run inside a Runnable given to TaskExecutor, so the file may not
		// exist yet when this returns. An existing .nomedia file is left as it is, and any failure
		// inside the Runnable is swallowed.
		TaskExecutor.getInstance().executeShort(new Runnable() {

			@Override
			public void run() {
				FileWriter fw = null;
				try {
					File file = StorageUtils.getCacheDirectory(
							AppContext.getContext(),
							"");
					File nomedia = new File(file.getAbsolutePath() + "/.nomedia");
					if (!nomedia.exists()) {
						fw = new FileWriter(nomedia);
						fw.write(".nomedia");
					}
				} catch (Exception e) {
				} finally {
					if (fw != null) {
						IoUtils.closeQuietly(fw);
					}
				}
			}
		});
	}

	/**
	 * 给文件写入一行内容,内容前后各写入一个换行
	 * 
	 * @param append
	 *            是否追加, true:追加;false:替换
	 * @return 是否成功
	 */
	public static boolean writeLine(File file, String content, boolean append) {
		// Each call writes a line break, the content and another line break, so appending A and
		// then B leaves a blank line between them. Null arguments, or a path that cannot be made
		// into a regular file, return false without writing.
		boolean result = false;
		if (null == file || null == content) {
			return result;
		}
		if (!ensureFileExists(file)) {
			return result;
		}
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file, append));
			writer.newLine();
			writer.write(content);
			writer.newLine();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(writer);
		}
		return result;
	}

	/**
	 * 确保文件存在
	 */
	private static boolean ensureFileExists(File file) {
		// True only if file ends up as a regular file. An existing directory at that path gives
		// false, and a missing file is created after its parent directories.
		boolean result = false;
		if (file != null) {
			if (file.exists()) {
				// 存在，但是非文件不认
				result = file.isFile();
			} else {
				// 创建文件
				if (ensureDirExists(file.getParentFile())) {
					try {
						result = file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * 确保目录存在
	 */
	private static boolean ensureDirExists(File dir) {
		// An existing non-directory at the path gives false; mkdirs creates every missing level.
		boolean result = false;
		if (dir != null) {
			if (dir.exists()) {
				result = dir.isDirectory();
			} else {
				// 如果文件所在文件夹不存在,尝试创建文件夹
				result = dir.mkdirs();
			}
		}
		return result;
	}

	/**
	 * 删除目录下的文件; withSubDirs为true时也清空子目录. 目录本身保留
	 */
	public static void deleteFiles(String dirPath, boolean withSubDirs) {
		if (TextUtils.isEmpty(dirPath)) {
			return;
		}
		// A missing path or a regular file gives a null listing, and nothing happens.
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (withSubDirs) {
					// The subdirectory is emptied first because File.delete fails on a non-empty
					// directory.
					deleteFiles(file.getAbsolutePath(), true);
					file.delete();
				}
			} else {
				file.delete();
			}
		}
	}

	/**
	 * 获取目录下所有文件的大小,单位:byte
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		// A null listing means dir is a file or cannot be read, so its own length is used.
		// Otherwise the lengths of all nested regular files are summed.
		File[] files = dir.listFiles();
		if (files == null) {
			return dir.length();
		}
		long size = 0;
		for (File file : files) {
			size += file.isDirectory() ? getDirSize(file) : file.length();
		}
		return size;
	}

	/**
	 * 格式化文件大小, 如 512B, 1.5KB, 12.3MB, 1.2GB
	 */
	public static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = {"KB", "MB", "GB"};
		// Divides by 1024 until the value is below 1024 or the unit reaches GB. For example, 1536
		// gives 1.5KB, 5000000 gives 4882.8 and then 4.8MB, and 2^40 bytes stops at 1024.0GB.
		// Locale.US keeps the decimal separator a dot.
		double value = size / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(java.util.Locale.US, "%.1f%s", value, units[unit]);
	}
}
