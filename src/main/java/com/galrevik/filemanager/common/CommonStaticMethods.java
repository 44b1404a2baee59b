/*
 * Static helpers for path strings, MIME lookup, stream reading, preferences, package and service
 * queries, Java object serialization and MD5 hex digests. The path helpers build on one another:
 * getFileNameWithoutSuffix calls getFileNameFromPath and then getFileSuffix, and
 * getMimeTypeFromPath passes getFileSuffix to MimeTypeMap. getSdcardRoot merges native mount
 * points with the platform's external storage paths, and falls back to a scan of /mnt when the
 * native list is null. isFirstLaunch and setFirstLaunched share the "is_first_launch" default
 * preference, which reads true until setFirstLaunched stores false.
 */
package com.galrevik.filemanager.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import com.galrevik.filemanager.nativeinterface.NativeUtils;
import com.galrevik.filemanager.utils.FileUtils;
import com.galrevik.filemanager.utils.TEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class CommonStaticMethods {
	/**
	 * Returns the last path segment after dropping one trailing slash. For example,
	 * "/sdcard/music/" becomes "/sdcard/music", and the text after index 7 is "music". A string
	 * with no slash comes back unchanged, and null stays null.
	 */
	public static String getFileNameFromPath(String strPath) {
		String strRet = strPath;
		if (strRet == null) {
			strRet = null;
		} else {
			if (strRet.endsWith("/")) {
				strRet = strRet.substring(0, strRet.length() - 1);
			}
			int nPos = strRet.lastIndexOf("/");
			if (nPos != -1) {
				strRet = strRet.substring(nPos + 1);
			}
		}
		return strRet;
	}

	/**
	 * Takes the text after the last dot, so "a.tar.gz" gives "gz" and "a." gives "". A name with
	 * no dot also gives "", which callers treat differently from the null returned for a null
	 * name.
	 */
	public static String getFileSuffix(String strFileName) {
		String strRet = strFileName;
		if (strFileName == null) {
			strRet = null;
		} else {
			int nPos = strFileName.lastIndexOf(".");
			if (nPos != -1) {
				strRet = strFileName.substring(nPos + 1);
			} else {
				strRet = "";
			}
		}
		return strRet;
	}

	/**
	 * Strips the suffix and its dot from the last segment. For example, "report.final.pdf" has
	 * length 16, minus 3 for "pdf" and 1 for the dot leaves 12 characters, "report.final". A null
	 * path throws, because lastIndexOf is called on the null name.
	 */
	public static String getFileNameWithoutSuffix(String strPath) {
		String strFileName = getFileNameFromPath(strPath);
		// No dot: there is no suffix to strip
		if (strFileName.lastIndexOf(".") == -1) {
			return strFileName;
		}
		String strSuffix = getFileSuffix(strFileName);
		return strFileName.substring(0, strFileName.length()
				- strSuffix.length() - 1);
	}

	/**
	 * Delegates to File.getParent, which gives null for a bare name such as "a.txt".
	 */
	public static String getFileParent(String strFilePath) {
		String strRet = null;
		if (strFilePath == null) {
			strRet = null;
		} else {
			File file = new File(strFilePath);
			strRet = file.getParent();
		}
		return strRet;
	}

	/**
	 * Drops only a single trailing slash, so "/a//" becomes "/a/" and "/" becomes the empty
	 * string. A null path throws.
	 */
	public static String removePathSlash(String strPath) {
		String strRet = strPath;
		if (strRet.endsWith("/")) {
			strRet = strRet.substring(0, strRet.length() - 1);
		}
		return strRet;
	}

	/**
	 * Only the suffix reaches MimeTypeMap, and an unknown suffix yields null.
	 */
	public static String getMimeTypeFromPath(String strPath) {
		String strRet = null;
		if (strPath == null) {
			strRet = null;
		} else {
			MimeTypeMap map = MimeTypeMap.getSingleton();
			String strFileSuffix = getFileSuffix(strPath);
			strRet = map.getMimeTypeFromExtension(strFileSuffix);
		}
		return strRet;
	}

	/**
	 * Copies the stream one byte at a time and decodes it with the platform default charset. A
	 * read error returns null rather than a partial string, and the stream is left open for the
	 * caller to close.
	 */
	public static String inputStream2String(InputStream is) {
		String strRet = null;
		if (is != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int ch;
			try {
				while ((ch = is.read()) != -1) {
					baos.write(ch);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return strRet;
			}
			strRet = baos.toString();
		}
		return strRet;
	}

	/**
	 * Resolves the activity that handles the HOME intent and returns its package name. An empty
	 * string means the resolved info had no activityInfo.
	 */
	public static String getLauncherPackageName(Context context) {
		String strRet = null;
		if (context == null) {
			strRet = null;
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			ResolveInfo resolveInfo = context.getPackageManager()
					.resolveActivity(intent, 0);
			strRet = (resolveInfo.activityInfo == null) ? ""
					: resolveInfo.activityInfo.packageName;
		}
		return strRet;
	}

	public static boolean isFirstLaunch(Context context) {
		boolean bRet = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("is_first_launch", true);
		return bRet;
	}

	/**
	 * Writes only while the flag is still true, so repeated calls skip the synchronous commit.
	 */
	public static void setFirstLaunched(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean bRet = sp.getBoolean("is_first_launch", true);
		if (bRet) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("is_first_launch", false);
			editor.commit();
		}
	}

	/**
	 * Fallback for a null native mount list: it keeps the direct children of /mnt that are
	 * writable directories. An unreadable /mnt gives an empty list.
	 */
	private static List<String> _old_getSdcardRoot() {
		List<String> ret = new ArrayList<String>();
		File mnt = new File("/mnt");
		String[] strFilesList = mnt.list();
		if (strFilesList != null) {
			for (String strFileName : strFilesList) {
				File file = new File(mnt.getPath() + File.separator + strFileName);
				if (file.isDirectory() && file.canWrite()) {
					ret.add(file.getPath());
				}
			}
			return ret;
		} else {
			return ret;
		}
	}

	/**
	 * Keeps writable mount directories by their canonical path and drops mounts nested inside
	 * another kept mount. It then removes the platform's external storage paths and appends the
	 * FileUtils main storage directory last, when that directory is non-null.
	 */
	public static List<String> getSdcardRoot() {
		List<String> allMountPoints = NativeUtils.listMounts();
		if (allMountPoints != null) {
			List<String> availablePoints = new ArrayList<String>();
			for (String strMountPoint : allMountPoints) {
				File file = new File(strMountPoint);
				File cannonicalFile = null;
				try {
					cannonicalFile = file.getCanonicalFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Existence and writability are checked on the listed path, but the canonical path
				// is stored, so a linked mount is recorded under its target.
				if (cannonicalFile != null && file.isDirectory() && file.canWrite()) {
					availablePoints.add(cannonicalFile.getPath());
				}
			}

			// Sorting shortest first means a parent mount is already in allSdcards before any
			// mount nested inside it is tested.
			Collections.sort(availablePoints, new Comparator<String>() {
				@Override
				public int compare(String left, String right) {
					Integer iLeftLen = left.length();
					Integer iRightLen = right.length();
					return iLeftLen.compareTo(iRightLen);
				}
			});

			List<String> allSdcards = new ArrayList<String>();
			boolean toAdd = false;
			for (String strMountPoint : availablePoints) {
				toAdd = true;
				for (String strExistsMountPoint : allSdcards) {
					// Appending "/" to both sides makes the prefix test match whole segments.
					// "/mnt/sdcard2" is not taken as inside "/mnt/sdcard", but "/mnt/sdcard/ext"
					// is.
					if ((strMountPoint + "/").startsWith(strExistsMountPoint + "/")) {
						toAdd = false;
						break;
					}
				}
				if (toAdd) {
					allSdcards.add(strMountPoint);
				}
			}

			Set<String> externals = TEnvironment.getExternalStorageDirectory();
			List<String> ret = new ArrayList<String>();
			for (String strSdcard : allSdcards) {
				if (!externals.contains(strSdcard)) {
					ret.add(strSdcard);
				}
			}

			String strMainSdcard = FileUtils.getExternalStorageDirectory();
			if (strMainSdcard != null) {
				ret.add(strMainSdcard);
			}
			return ret;

		} else {
			List<String> ret = _old_getSdcardRoot();
			return ret;
		}

	}

	/**
	 * A package that is not installed raises NameNotFoundException, which leaves the result false.
	 * A null or empty name skips the lookup.
	 */
	public static boolean checkIfPackageAlreadyExists(Context context, String strPackageName) {
		boolean bRet = false;
		if (strPackageName == null || strPackageName.equals("")) {
		} else {
			try {
				context.getPackageManager().getApplicationInfo(strPackageName, 0);
				bRet = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return bRet;
	}

	public static boolean isServiceAlive(Context context, String strServiceName) {
		boolean bRet = false;
		if (strServiceName != null) {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE lifts the count limit, so every running service the
			// ActivityManager reports is compared by its full class name.
			for (ActivityManager.RunningServiceInfo rsi : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (strServiceName.equals(rsi.service.getClassName())) {
					bRet = true;
					break;
				}
			}
		}
		return bRet;
	}

	public static String getSelfPackage(Context context) {
		return context.getPackageName();
	}

	/**
	 * Writes the object with Java serialization, creating missing parent directories first and
	 * overwriting any existing file. The object must be Serializable, and a null object or path
	 * does nothing.
	 */
	public static void storeObject(Object object, String strToPath)
			throws IOException {
		if (object != null && strToPath != null) {
			File file = new File(strToPath);
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			oos.close();
			fos.close();
		}
	}

	/**
	 * Reads back one object written by storeObject, and the caller casts it. A missing file
	 * surfaces as an IOException.
	 */
	public static Object restoreObject(String strFromPath) throws IOException,
			ClassNotFoundException {
		Object object = null;
		if (strFromPath == null) {
			object = null;
		} else {
			FileInputStream fis = new FileInputStream(strFromPath);
			ObjectInputStream ois = new ObjectInputStream(fis);
			object = ois.readObject();
			ois.close();
			fis.close();
		}
		return object;
	}

	/**
	 * Reads until read returns 0 or -1, then decodes everything as UTF-8. The stream is left open.
	 */
	public static String readInputStream(InputStream is) throws IOException {
		if (is != null) {
			byte[] buffer = new byte[1024];
			// The bytes are decoded once, so a character that spans two reads stays whole.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int nRead;
			while ((nRead = is.read(buffer)) > 0) {
				bytes.write(buffer, 0, nRead);
			}
			return bytes.toString("UTF-8");
		} else {
			return null;
		}
	}

	/**
	 * Replaces target only when it is a prefix of src. For example, ("/sdcard/a", "/sdcard",
	 * "/mnt") gives "/mnt/a", while a target that is not a prefix throws a RuntimeException. When
	 * target equals replace, src is returned without the prefix check.
	 */
	public static String replaceFirstStr(String src, String target, String replace) {
		String strRet;
		if (src == null || target == null || replace == null) {
			strRet = null;
		} else if (target.equals(replace)) {
			strRet = src;
		} else {
			if (src.startsWith(target)) {
				strRet = replace + src.substring(target.length());
			} else {
				throw new RuntimeException("target str invalid!");
			}
		}
		return strRet;
	}

	public static boolean isEmptyStr(String str) {
		return (str == null || str.isEmpty());
	}
	
	/**
	 * Lowercase hex digits, indexed by a nibble value from 0 to 15.
	 */
	private final static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	
	/**
	 * Hashes the string's bytes in the platform default charset and renders the 16-byte digest as
	 * 32 lowercase hex characters. It returns null if MD5 is unavailable.
	 */
	public static String md5String(String str) {
		String ret = null;
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte[] md5Result = md.digest();
			int nMd5Size = md5Result.length;
			char[] strResult = new char[nMd5Size * 2];
			byte bCurrent;
			for (int i = 0; i < nMd5Size; i++) {
				bCurrent = md5Result[i];
				// The shift followed by the 0x0F mask discards the sign bits the byte gains when
				// widened to an int. For example, byte 0xA7 (-89) widens to 0xFFFFFFA7, which
				// gives 'a' for the high nibble and '7' for the low one.
				strResult[i * 2] = HEX_DIGITS[(bCurrent >>> 4) & 0x0F];
				strResult[i * 2 + 1] = HEX_DIGITS[bCurrent & 0x0F];
			}
			ret = new String(strResult);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
