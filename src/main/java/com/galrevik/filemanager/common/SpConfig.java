/*
 * Reads and writes the app's user settings as key-value pairs in the given Context's default
 * SharedPreferences. Each setting has a private key constant, a setter that saves with commit(),
 * and a getter that supplies a default when the key is absent. Sort methods are stored as SortType
 * ordinals, so reordering that enum changes what saved numbers mean. All methods are static, keep
 * no state of their own, and fetch the preferences object again on every call.
 */
package com.galrevik.filemanager.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrevik.filemanager.utils.FileUtils;
import com.galrevik.filemanager.utils.SortType;

import java.util.Locale;

public class SpConfig {
    /**
     * These strings are the saved identity of each setting. Renaming one leaves the values already
     * saved under the old name unreadable.
     */
    private final static String DIRECTORY_CONETNT_TYPE = "dir_content_type";
    private final static String SORT_METHOD = "SORT_METHOD";
    private final static String SORT_METHOD_MUSIC = "SORT_METHOD_MUSIC";
    private final static String SORT_METHOD_DOC = "SORT_METHOD_DOC";
    private final static String SORT_METHOD_APP = "SORT_METHOD_APP";
    private static final String SORT_ORDER = "SORT_ORDER";
    private static final String SORT_ORDER_DOC = "SORT_ORDER_DOC";
    private static final String SORT_ORDER_APP = "SORT_ORDER_APP";
    private static final String SORT_ORDER_MUSIC = "SORT_ORDER_MUSIC";
    private final static String SHOW_HIDE_FILE = "show_hide_file";
    private final static String CLOSE_CACHE = "close_cache";
    private final static String CURRENT_DIR = "current_dir";
    private final static String FIRST_LAUNCH = "first_launch";
    private final static String FOOTBALL_ANMI = "football_anmi";
    private final static String OPEN_ROOT = "open_root";
    private final static String ROOT_PORT = "root_port";
    private final static String INSTALL_TIME = "install_time";
    private final static String IS_GUIDED_RATE = "is_guided_rate";
    private final static String ALLOW_INFOC_UPLOAD = "allow_infoc_upload";
    
    /**
     * One saved copy-destination path per CopyPathHelper.FileType; setCopyPath and getCopyPath map
     * each type to its key.
     */
    private final static String COPY_PATH_MUSIC = "COPY_PATH_MUSIC";
    private final static String COPY_PATH_PIC = "COPY_PATH_PIC";
    private final static String COPY_PATH_VIDEO = "COPY_PATH_VIDEO";
    private final static String COPY_PATH_DOC = "COPY_PATH_DOC";
    private final static String COPY_PATH_DIRECTORY = "COPY_PATH_DIRECTORY";

    /**
     * commit() writes synchronously, so a call on the main thread waits for the disk write.
     */
    public static void setAllowInfocUpload(Context context, boolean allow){
    	SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(ALLOW_INFOC_UPLOAD, allow).commit();
	}
    
	public static boolean allowInfocUpload(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns true until false has been stored.
		return sp.getBoolean(ALLOW_INFOC_UPLOAD, true);
	}
    
	public static String getCurrentDir(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The default, FileUtils.getSdCardDir(), is evaluated on every call, even when a saved
		// value exists.
		return sp.getString(CURRENT_DIR, FileUtils.getSdCardDir());
	}

	public static void setCurrentDir(Context context, String dir) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putString(CURRENT_DIR, dir).commit();
	}

	public static void setShowHideFile(Context context, boolean isShow) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(SHOW_HIDE_FILE, isShow).commit();
	}

	public static boolean isShowHideFile(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Hidden files stay off until true is stored.
		return sp.getBoolean(SHOW_HIDE_FILE, false);
	}

    public static void setCopyPath(CopyPathHelper.FileType fileType, Context context, String path) {
        // key stays null for any constant not listed below, and then nothing is written. A null
        // fileType throws NullPointerException at the switch.
        String key = null;
        switch (fileType) {
            case MUSIC:
                key = COPY_PATH_MUSIC;
                break;
            case PIC:
                key = COPY_PATH_PIC;
                break;
            case VIDEO:
                key = COPY_PATH_VIDEO;
                break;
            case DOC:
                key = COPY_PATH_DOC;
                break;
            case DIRECTORY:
                key = COPY_PATH_DIRECTORY;
                break;
        }
        if (key != null) {
            SharedPreferences sp = PreferenceManager
    				.getDefaultSharedPreferences(context);
            sp.edit().putString(key, path).commit();
        }
    }

    public static String getCopyPath(Context context, CopyPathHelper.FileType fileType) {
        String key = null;
        switch (fileType) {
            case MUSIC:
                key = COPY_PATH_MUSIC;
                break;
            case PIC:
                key = COPY_PATH_PIC;
                break;
            case VIDEO:
                key = COPY_PATH_VIDEO;
                break;
            case DOC:
                key = COPY_PATH_DOC;
                break;
            case DIRECTORY:
                key = COPY_PATH_DIRECTORY;
                break;
        }
        // The SD card directory is the fallback both for an unmapped type and for a mapped key
        // that has no saved value.
        String defaultPath = FileUtils.getSdCardDir();
        if (key != null) {
            SharedPreferences sp = PreferenceManager
    				.getDefaultSharedPreferences(context);
            defaultPath = sp.getString(key, defaultPath);
        }
        return defaultPath;
    }
    
	public static void setDirContentType(Context context, int type) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(DIRECTORY_CONETNT_TYPE, type).commit();
	}

	public static int getDirContentType(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns 1 when nothing has been saved.
		return sp.getInt(DIRECTORY_CONETNT_TYPE, 1);
	}

	public static boolean isCloseCache(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getBoolean(CLOSE_CACHE, false);
	}

	public static void setCloseCache(Context context, boolean enable) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(CLOSE_CACHE, enable).commit();
	}

	public static boolean isFirstLaunch(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Stays true until disableFirstLaunch() stores false, and nothing here sets it back to
		// true.
		return sp.getBoolean(FIRST_LAUNCH, true);
	}

	public static void disableFirstLaunch(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(FIRST_LAUNCH, false).commit();
	}

	public static int getSortMethod(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns the raw int ordinal, not a SortType. The default is SortType.NAME.ordinal(), so
		// a missing key and a saved NAME read the same.
		return sp
				.getInt(SORT_METHOD, SortType.NAME.ordinal());
	}

	public static void setSortMethod(Context context, SortType method) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(SORT_METHOD, method.ordinal()).commit();
	}

	public static boolean isFootBallAnmi(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Stays true until disablFootBallAnmi() stores false.
		return sp.getBoolean(FOOTBALL_ANMI, true);
	}

	public static void disablFootBallAnmi(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(FOOTBALL_ANMI, false).commit();
	}

	public static boolean getSortOrder(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns whatever setSortOrder last received as orderByDesc, and false when nothing has
		// been saved.
		return sp.getBoolean(SORT_ORDER, false);
	}

	public static void setSortOrder(Context context, boolean orderByDesc) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(SORT_ORDER, orderByDesc).commit();
	}

	/**
	 * The music, doc and app lists each keep their own method and order keys, separate from the
	 * general SORT_METHOD and SORT_ORDER pair.
	 */
	public static void setMusicSortOrder(Context context, boolean orderByDesc) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(SORT_ORDER_MUSIC, orderByDesc).commit();
	}

	public static boolean getMusicSortOrder(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getBoolean(SORT_ORDER_MUSIC, false);
	}

	public static int getMusicSortMethod(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getInt(SORT_METHOD_MUSIC,
				SortType.NAME.ordinal());
	}

	public static void setMusicSortMethod(Context context, SortType method) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit()
				.putInt(SORT_METHOD_MUSIC, method.ordinal())
				.commit();
	}

	public static void setDocSortOrder(Context context, boolean orderByDesc) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(SORT_ORDER_DOC, orderByDesc).commit();
	}

	public static boolean getDocSortOrder(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getBoolean(SORT_ORDER_DOC, false);
	}

	public static int getDocSortMethod(Context context){
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getInt(SORT_METHOD_DOC, SortType.NAME.ordinal());
	}
	
	public static void setDocSortMethod(Context context, SortType method) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit()
				.putInt(SORT_METHOD_DOC,
						method.ordinal())
				.commit();
	}

	/**
	 * Despite the name it reads SORT_METHOD_APP, the app counterpart of getSortMethod, and returns
	 * a SortType ordinal.
	 */
	public static int getAppSortType(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getInt(SORT_METHOD_APP, SortType.NAME.ordinal());
	}

	public static void setAppSortType(Context context, SortType method) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(SORT_METHOD_APP, method.ordinal()).commit();
	}

	public static void setAppSortOrder(Context context, boolean orderByDesc) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(SORT_ORDER_APP, orderByDesc).commit();
	}

	public static boolean getAppSortOrder(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getBoolean(SORT_ORDER_APP, false);
	}
	
	public static void setRootOpen(Context context, boolean isOpened) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(OPEN_ROOT, isOpened).commit();
	}

	public static boolean isRootOpened(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getBoolean(OPEN_ROOT, false);
	}

	public static void setRootPort(Context context, int port) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(ROOT_PORT, port).commit();
	}

	public static int getRootPort(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns 0 when no port has been saved.
		return sp.getInt(ROOT_PORT, 0);
	}

	public static void setLanguage(Context context, Locale locale) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Uses the literal key "locale" rather than a constant. The value stored is
		// Locale.toString(), for example "en_US" for Locale.US.
		sp.edit().putString("locale", locale.toString()).commit();
	}
	
	public static String getLanguage(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The default from Utils.getDefaultLocale(context) is evaluated on every call.
		return sp.getString("locale", Utils.getDefaultLocale(context));
	}
	
	public static void setInstallTime(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Overwrites any earlier value with the current time in milliseconds since the epoch.
		sp.edit().putLong(INSTALL_TIME, System.currentTimeMillis()).commit();
	}
	
	public static long getInstallTime(Context context){
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// With nothing saved it returns the current time, so now minus getInstallTime() comes out
		// near 0.
		return sp.getLong(INSTALL_TIME, System.currentTimeMillis());
	}
	
	public static void setGuidedRate(Context context){
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Only ever stores true, and no method here clears it.
		sp.edit().putBoolean(IS_GUIDED_RATE, true).commit();
	}
	
	public static boolean isGuidedRate(Context context){
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getBoolean(IS_GUIDED_RATE, false);
	}

}
