/*
 * Small string helpers, most delegating to CommonStaticMethods, plus the app's language list. The
 * saved language setting is matched against mLanguage by position, and that position indexes
 * R.array.language for the display name. mLanguage and that array must therefore stay in the same
 * order and have the same length.
 */
package com.galrevik.filemanager.utils;

import android.content.Context;

import com.galrevik.filemanager.common.CommonStaticMethods;
import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.dark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers and the app's languages.
 */
public class StringUtils {
    /**
     * Shown in place of a missing artist or album name.
     */
    private static final String UNKNOWN = "Unknown";

    /**
     * A language of the app; lang is its Locale language code.
     */
    public static class Language {
        public String lang;

        public Language(String lang) {
            this.lang = lang;
        }
    }

    /**
     * The app's languages, in the order of R.array.language.
     */
    public static final List<Language> mLanguage = new ArrayList<Language>();

    static {
        mLanguage.add(new Language("en"));
        mLanguage.add(new Language("zh"));
    }

    public static String getStr(Context context, int strResId) {
        return context.getString(strResId);
    }

    public static boolean isEmpty(String str) {
        return CommonStaticMethods.isEmptyStr(str);
    }

    /**
     * The toString() of each item, separator between them.
     */
    public static String join(List<?> list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // The separator goes before every item but the first, e.g. [a, b, c] with ", " gives
            // "a, b, c"; an empty list gives an empty string, and a null item appends "null".
            sb.append(i > 0 ? separator : "").append(list.get(i));
        }
        return sb.toString();
    }

    public static String MD5Encode(String str) {
        return CommonStaticMethods.md5String(str);
    }

    /**
     * The position in mLanguage of the saved language; 0 when it is not listed.
     */
    public static int getLanguageType(Context context) {
        // Only the part before the first underscore counts, e.g. "zh_CN" matches "zh" and gives 1.
        String lang = SpConfig.getLanguage(context).split("_")[0];
        for (int i = 0; i < mLanguage.size(); i++) {
            if (mLanguage.get(i).lang.equals(lang)) {
                return i;
            }
        }
        // An unlisted language falls back to the first entry, "en".
        return 0;
    }

    public static String getLanguageDesc(Context context) {
        // The array lookup throws if R.array.language has fewer entries than mLanguage.
        return context.getResources().getStringArray(R.array.language)[getLanguageType(context)];
    }

    public static String getSingerName(String singer) {
        return isEmpty(singer) ? UNKNOWN : singer;
    }

    public static String getAlbumsName(String album) {
        return isEmpty(album) ? UNKNOWN : album;
    }
}
