/*
 * Static helpers for file names, extensions, deletion, copying, sorting and path checks. Name
 * helpers split plain strings at the last separator and the last dot, while deletion and
 * unique-name checks build TFile objects through TFileFactory. Sorting delegates to
 * FileSortHelper. The local, Dropbox and Google Drive checks compare the protocol id that
 * TGlobalPath parses from a path.
 */
package com.galrevik.filemanager.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.galrevik.filemanager.app.AppInfo;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TFileFactory;
import com.galrevik.filemanager.core.TGlobalPath;
import com.galrevik.filemanager.datacenter.MediaStoreUpdater;
import com.galrevik.filemanager.datastructure.BaseFileData;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.netstorage.NetStorages;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FileUtils {
    private static final String TAG = "FileUtils";

	/**
	 * Entries are lowercase; getExtFromFilename lowercases with Locale.US, so "PHOTO.JPG" matches
	 * and the result does not depend on the device locale.
	 */
	private static final List<String> IMG_EXTS = new ArrayList<String>(
			Arrays.asList("jpg", "png", "jpeg", "bmp", "gif"));
	private static final List<String> ARCHIVER_EXTS = new ArrayList<String>(
			Arrays.asList("zip", "rar", "7z", "tar", "bz2", "gz"));
	private static final List<String> AUDIO_EXTS = new ArrayList<String>(
			Arrays.asList("mp3", "wma", "wav", "mod", "asf", "aac", "ape",
					"ogg", "m4a"));

	public static boolean isImg(String fileName) {
		String ext = getExtFromFilename(fileName);
		return IMG_EXTS.contains(ext);
	}
	
	public static boolean isAudio(String fileName) {
		String ext = getExtFromFilename(fileName);
		return AUDIO_EXTS.contains(ext);
	}

	public static boolean isArchiver(String fileName) {
		String ext = getExtFromFilename(fileName);
		return ARCHIVER_EXTS.contains(ext);
	}

	public static String getExtFromFilename(String filename) {
		int dotPosition = filename.lastIndexOf('.');
		// A dot at index 0, as in ".nomedia", counts as no extension; "a.tar.gz" gives "gz" and
		// "name." gives "".
		if (dotPosition != -1 && dotPosition != 0) {
			return filename.substring(dotPosition + 1, filename.length())
					.toLowerCase(Locale.US);
		}
		return "";
	}

	public static String getFileNameFromPath(String path) {
		String name = null;
		if (StringUtils.isEmpty(path)) {
			name = "";
		} else {
			// Example: "/a/b/c.txt" gives start 5 and end 6, so "c". When the last dot lies in a
			// folder name, as in "/a.b/c", start exceeds end and the whole last segment is kept;
			// for "/x/.profile" start equals end and the result is empty.
			int start = path.lastIndexOf(File.separator) + 1;
			int end = path.lastIndexOf(".");
			if (start > end) {
				end = path.length();
			}
			name = path.substring(start, end);
		}

		return name;
	}

	/**
	 * 获得文件名包括后缀
	 */
	public static String getFullFileName(String path) {
		// With no separator, lastIndexOf gives -1, so the whole string is returned.
		return StringUtils.isEmpty(path) ? "" : path.substring(path
				.lastIndexOf(File.separator) + 1);
	}

	public static String deleteExt(String fileName) {
		// Precondition: the name must contain a dot, since with none lastIndexOf gives -1 and
		// substring throws.
		return StringUtils.isEmpty(fileName) ? "" : fileName.substring(0,
				fileName.lastIndexOf("."));
	}

	public static int delete(Context context, BaseFile file) {
		if (file == null) {
			// A null entry counts as zero deleted; a path that does not exist gives -1 from
			// deleteFile.
			return 0;
		}
		TFile f = TFileFactory.newFile(context, file.getPath());
		return FileUtils.deleteFile(f);
	}

	public static int delete(Context context, BaseFileData file) {
		if (file == null) {
			return 0;
		}
		TFile f = TFileFactory.newFile(context, file.mFilePath);
		return FileUtils.deleteFile(f);
	}

	public static int deleteFiles(Context context, List<BaseFile> files) {
		// Each entry adds its deleteFile count, so a missing entry subtracts one: three entries
		// with one missing and two plain files deleted total 1.
		int deleteCount = 0;
		for (BaseFile file : files) {
			deleteCount += delete(context, file);
		}
		return deleteCount;
	}
	
	public static void updateMediaDB(Context context, List<BaseFile> files, boolean blNoFolders) {
		new MediaStoreUpdater().update(context, files, blNoFolders);
	}

	public static void updateMediaDB(Context context, String[] files, boolean blNoFolders) {
		new MediaStoreUpdater().update(context, files, blNoFolders);
	}

	public static int deleteFile(final TFile fd) { // 删除文件
		// -1 marks a null or missing fd; otherwise rs counts removed entries, so a folder with two
		// deleted files returns 3.
		int rs = -1;

		if (fd != null && fd.exists()) {
			rs = 0;
			if (fd.isDirectory()) {
				TFile[] fs = fd.listFiles();
				if (fs != null) {
					for (int i = 0, size = fs.length; i < size; i++) {
						// A child that is missing by the time it is reached adds -1 to the total.
						int r = deleteFile(fs[i]);
						rs += r;
					}
				}
			}

			final boolean deleted = fd.delete();
			rs += (deleted ? 1 : 0);
			
			Log.e(TAG, deleted ? "文件删除成功:" + fd.getPath() : "文件删除失败:" + fd.getPath());

		} else {
			Log.e(TAG, "删除文件：" + (fd == null ? null : fd.getPath()) + "不存在");
		}
		return rs;
	}

    public static boolean renameFile(TFile oldFile, TFile newFile) {
        return oldFile.renameTo(newFile);
    }

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static int getFileDuration(String path, Context context) {
		return 0;
	}

	/**
	 * 获取SD卡的根路径,找不到有效的SD卡时返回null
	 */
	public static String getSdCardDir() {
		// When the path reported by TEnvironment contains "/sdcard", the literal "/sdcard" is
		// returned; otherwise the result is the mounted external storage path, or null when
		// storage is not mounted.
		return TEnvironment.getExternalStorageDirectory().contains("/sdcard") ? "/sdcard"
				: getExternalStorageDirectory();
	}

	public static String getExternalStorageDirectory() {
		String path = null;
		if (isSDCardMounted()) {
			File rootFile = Environment.getExternalStorageDirectory();
			path = rootFile.getPath();
		}
		return path;
	}

    public static void sortFiles(Context context, List<? extends BaseFile> files, SortMethod sortMethod) {
        if (files == null || files.isEmpty()) {
            return;
        }
        FileSortHelper sort = new FileSortHelper(context, sortMethod);
        // Sorts the caller's list in place; the generic bounds require BaseFile to be an
        // ISortListener.
        Collections.sort(files, sort.getComparator());
    }

	public static void sortApps(Context context, List<? extends AppInfo> apps, SortMethod sortMethod) {
		if (apps == null || apps.isEmpty()) {
			return;
		}
		FileSortHelper sort = new FileSortHelper(context, sortMethod);
		Collections.sort(apps, sort.getComparator());
	}

	public static String getParentPath(String path) {
		// Gives null for a path with no parent, such as a bare name.
		File file = new File(path);
		return file.getParent();
	}

    /**
     * Copies the stream in 4 KB chunks into destFile, replacing any existing content, and closes
     * both streams, including the caller's. It returns true only if the copy and both closes
     * succeed; a failing close returns false from the finally block even after a full copy.
     */
    public static boolean copy(InputStream srcFile, String destFile) {
		boolean result = false;
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;

		try {
			inBuff = new BufferedInputStream(srcFile);

			outBuff = new BufferedOutputStream(new FileOutputStream(new File(
					destFile)));

			byte[] b = new byte[1024 * 4];
			int len = 0;
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			outBuff.flush();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inBuff != null)
					inBuff.close();
				if (outBuff != null)
					outBuff.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return result;
	}

	public static boolean isSubPath(String parentPath, String subPath) {
		if (parentPath == null || subPath == null) {
			return false;
		}

		boolean result = false; 
		boolean startWithParent = subPath.startsWith(parentPath);
		if (startWithParent) {
			// The remainder must start with a separator, so "/a/bc" is not under "/a" and equal
			// paths give false; with the parent "/a/" the path "/a/b" also gives false.
			String tmpPath = subPath.substring(parentPath.length());
			if (tmpPath.startsWith(File.separator)) {
				result = true;
			}
		}
		return result;
	}

	public static String changeFileNameToUnique(Context context, String path) {
		TFile file = TFileFactory.newFile(context, path);
		TFile uniqueFile = changeFileNameToUnique(context, file);
		return uniqueFile.getPath();
	}

	public static TFile changeFileNameToUnique(Context context, TFile file) {
		// A file that does not exist is returned unchanged.
		if (file.exists()) {
			String path = file.getPath();
			String ext = getExtFromFilename(file.getName());
			// A name without an extension, like "notes" or ".profile", is kept whole.
			String fileName = ext.length() == 0 ? file.getName() : getFileNameFromPath(path);
			String parentPath = file.getParent();
			int num = 1;
			boolean isDir = file.isDirectory();
			// Tries the suffixes (1), (2) and so on until a free name is found: if "/d/a.txt" and
			// "/d/a(1).txt" exist, the result is "/d/a(2).txt", and a directory "/d/x" becomes
			// "/d/x(1)".
			while (file.exists()) {
				if (isDir) {
					file = TFileFactory.newFile(context, path + "(" + num + ")");
				} else {
					String tempFileName = parentPath + File.separator + fileName + "(" + num + ")"
							+ (ext.length() == 0 ? "" : "." + ext);
					file = TFileFactory.newFile(context, tempFileName);
				}
				num++;
			}
		}
		return file;
	}

	public static boolean canDelete(Context context, String path) {
		boolean result = true;
		if (isLocalPath(path)) {
			TFile file = TFileFactory.newFile(context, new File(path).getParent());
			// Only local paths are checked, and only against the parent's write permission;
			// non-local paths and a missing parent give true.
			if (file.exists() && !file.canWrite()) {
				result = false;
			}
		}

		return result;
	}
	
	public static boolean isExtSdCardFile(String filename) {
		boolean result = false;
		if (isLocalPath(filename)) {
			List<TStorageOptions.TStorageData> extSdcards = TStorageOptions.getExternalSdCardData();
			if (extSdcards == null || extSdcards.size() == 0) {
				return false;
			}
			String canonicalPath = filename;
			try {
				// The canonical form is compared against the card paths; if resolving fails, the
				// raw string is compared instead.
				canonicalPath = new File(filename).getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();

			}
			for (TStorageOptions.TStorageData extSdcardPath : extSdcards) {
				// The added "/" keeps "/storage/card10" from matching "/storage/card1", and the
				// card root itself does not match.
				if (canonicalPath.startsWith(extSdcardPath.paths + "/")) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static boolean isLocalPath(String path) {
		TGlobalPath globalPath = new TGlobalPath(path);
		// Each protocol check parses the path again and compares the id TGlobalPath reports.
		return globalPath.getProtocolData().mId == NetStorages.TYPE_LOCAL;
	}

    public static boolean isDropboxPath(String path) {
        TGlobalPath globalPath = new TGlobalPath(path);
        return globalPath.getProtocolData().mId == NetStorages.TYPE_DROPBOX;
    }

    public static boolean isGDrivePath(String path) {
        TGlobalPath globalPath = new TGlobalPath(path);
        return globalPath.getProtocolData().mId == NetStorages.TYPE_GDRIVE;
    }

    /**
     * 两个路径是否相同
     */
    public static boolean equalPath(String leftPath, String rightPath) {
        // The two strings produced by TEnvironment.getCanonicalFile are compared exactly.
        String leftCanonicalPath = TEnvironment.getCanonicalFile(leftPath);
        String rightCanonicalPath = TEnvironment.getCanonicalFile(rightPath);

        return leftCanonicalPath.equals(rightCanonicalPath);
    }
}
