/*
 * Maps files to icons and descriptions in two ways. The static getFileIconResId uses a fixed table
 * from extension to drawable, built on its first call. The singleton's getFileTypeData loads a
 * type table from the file_type_inf.json asset on its first call. It then picks a folder icon, an
 * APK's embedded icon, an icon configured in the JSON, or a default icon. If the asset fails to
 * load, the cache stays empty and loading is retried on each later call.
 */
package com.galrevik.filemanager.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileIconManager {

	private FileIconManager() {

	}

	/**
	 * Lowercases the extension with Locale.US, so "PHOTO.JPG" finds the "jpg" entry. Extensions
	 * not in the table get the default file icon.
	 */
	public static int getFileIconResId(String strPath) {
		if (iconResMap == null) {
			initResMap();
		}
		String ext = FileUtils.getExtFromFilename(strPath);
		Integer iconResId = iconResMap.get(ext.toLowerCase(Locale.US));
		if (iconResId != null) {
			return iconResId;
		} else {
			return R.drawable.file_default;
		}
	}

	private static Map<String, Integer> iconResMap;

	private static void initResMap() {
		iconResMap = new HashMap<String, Integer>();
		iconResMap.put("apk", R.drawable.file_apk);
		iconResMap.put("asf", R.drawable.file_asf);
		iconResMap.put("avi", R.drawable.file_avi);
		iconResMap.put("bat", R.drawable.file_bat);
		iconResMap.put("bin", R.drawable.file_bin);
		iconResMap.put("bmp", R.drawable.file_bmp);
		iconResMap.put("dll", R.drawable.file_dll);
		iconResMap.put("xls", R.drawable.file_excel);
		iconResMap.put("xlsx", R.drawable.file_excel);
		iconResMap.put("gif", R.drawable.file_gif);
		iconResMap.put("html", R.drawable.file_html);
		iconResMap.put("ico", R.drawable.file_ico);
		iconResMap.put("ini", R.drawable.file_ini);
		iconResMap.put("jpg", R.drawable.file_jpg);
		iconResMap.put("log", R.drawable.file_log);
		iconResMap.put("m4v", R.drawable.file_m4v);
		iconResMap.put("mov", R.drawable.file_mov);
		iconResMap.put("mp3", R.drawable.file_mp3);
		iconResMap.put("mp4", R.drawable.file_mp4);
		iconResMap.put("mpeg", R.drawable.file_mpeg);
		iconResMap.put("pdf", R.drawable.file_pdf);
		iconResMap.put("png", R.drawable.file_png);
		iconResMap.put("ppt", R.drawable.file_ppt);
		iconResMap.put("pptx", R.drawable.file_ppt);
		iconResMap.put("rar", R.drawable.file_rar);
		iconResMap.put("rtf", R.drawable.file_rtf);
		iconResMap.put("ttf", R.drawable.file_ttf);
		iconResMap.put("txt", R.drawable.file_txt);
		iconResMap.put("vob", R.drawable.file_vob);
		iconResMap.put("wav", R.drawable.file_wav);
		iconResMap.put("wma", R.drawable.file_wma);
		iconResMap.put("wmv", R.drawable.file_wmv);
		iconResMap.put("doc", R.drawable.file_word);
		iconResMap.put("docx", R.drawable.file_word);
		iconResMap.put("xml", R.drawable.file_xml);
		iconResMap.put("zip", R.drawable.file_zip);
	}

	/**
	 * Maps each JSON "type" key to its icon name and description. An empty map means the asset has
	 * not loaded yet.
	 */
	private HashMap<String, FileTypeNode> mFileTypeCache = new HashMap<String, FileTypeNode>();

	private static FileIconManager mInstance;

	public static FileIconManager getInstance() {
		if (mInstance == null) {
			mInstance = new FileIconManager();
		}
		return mInstance;
	}

	/**
	 * Every branch leaves a non-null result. A null suffix can only come from a null path and gets
	 * the default icon, and any non-null suffix that lacks an APK drawable goes through the table
	 * lookup below.
	 */
	public FileTypeData getFileTypeData(Context context, String path,
			boolean bIsDir) {
		if (mFileTypeCache.size() == 0) {
			initFileTypeData(context);
		}
		FileTypeData ret = null;
		if (bIsDir) {
			ret = new FileTypeData();
			ret.iconResId = R.drawable.ic_folder;
			ret.strDescription = context.getString(R.string.folder);
		} else {
			// A name with no dot yields "" rather than null, so it takes the table lookup below
			// and not the null branch.
			String strFileType = CommonStaticMethods.getFileSuffix(path);
			if (strFileType == null) {
				strFileType = null;
			} else {
				strFileType = strFileType.toLowerCase(Locale.US);
			}
			if (strFileType == null) {
				ret = new FileTypeData();
				ret.iconResId = R.drawable.file_default;
				ret.strDescription = context.getString(R.string.x_file);
			} else if (strFileType.equals("apk")
					&& FileUtils.isLocalPath(path)) {
				PackageManager pm = context.getPackageManager();
				PackageInfo packageInfo = pm.getPackageArchiveInfo(path,
						PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					ApplicationInfo ai = packageInfo.applicationInfo;
					// Pointing both source paths at the archive lets PackageManager load the icon
					// from an APK file that is not installed.
					ai.sourceDir = path;
					ai.publicSourceDir = path;
					ret = new FileTypeData();
					ret.strDescription = context
							.getString(R.string.file_type_desc_apk);
					ret.iconDrawable = pm.getApplicationIcon(ai);
				}
			}
			// Runs for every type other than APK, and also when an APK could not be parsed or gave
			// no drawable. It replaces any partial result.
			if (strFileType != null && (ret == null || ret.iconDrawable == null)) {
				ret = new FileTypeData();
				FileTypeNode fileTypeNode = mFileTypeCache.get(strFileType);
				Resources resources = context.getResources();
				int nIconResId;
				if (fileTypeNode != null) {
					// Icon names from the JSON are resolved at run time as drawables in the app's
					// own package. A name with no such drawable resolves to 0.
					nIconResId = resources.getIdentifier(fileTypeNode.strIconName, 
							"drawable", "com.galrevik.filemanager.dark");
					ret.strDescription = fileTypeNode.strDescription;
				} else {
					nIconResId = R.drawable.file_default;
					// A type missing from the table gets the x_file format filled with the
					// uppercased suffix, so "xyz" becomes "XYZ".
					ret.strDescription = String.format(
							context.getString(R.string.x_file), strFileType.toUpperCase(Locale.US));
				}
				ret.iconResId = nIconResId;
			}
		}
		return ret;
	}

	// 从file_type_inf.json中读取文件类型和图标对应信息。
	private void initFileTypeData(Context context) {
		String strJson;
		try {
			// A missing asset or a read failure returns with the cache still empty, so the next
			// getFileTypeData call tries again.
			InputStream is = context.getAssets().open("file_type_inf.json");
			strJson = CommonStaticMethods.inputStream2String(is);
			if (strJson == null) {
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		try {
			JSONArray jsonArray = new JSONArray(strJson);
			JSONObject item;
			FileTypeNode ftd;
			// A malformed entry or a missing field ends the loop at that item, and entries parsed
			// before it stay in the cache.
			for (int i = 0; i < jsonArray.length(); i++) {
				item = jsonArray.getJSONObject(i);
				ftd = new FileTypeNode();
				ftd.strIconName = item.getString("icon");
				// The name of the description field comes from a string resource through
				// Utils.getString, so the field that is read depends on that resource's value.
				ftd.strDescription = item.getString(Utils.getString(context, R.string.description));
				mFileTypeCache.put(item.getString("type"), ftd);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private static class FileTypeNode {
		public String strIconName;
		public String strDescription;
	}

	/**
	 * iconDrawable is set only for an APK with a loadable icon. In every other case iconResId
	 * names the drawable to show.
	 */
	public static class FileTypeData {
		public int iconResId;
		public Drawable iconDrawable;
		public String strDescription;
	}
}
