package com.galrevik.filemanager.common;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Shared MediaStore content Uris.
 */
public class ContentUriUtil {
	// Content Uri of the files table on the external volume
	public static final Uri FILES_URI = MediaStore.Files
			.getContentUri("external");

}
