package com.galrevik.filemanager.datacenter;

import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreUtil {
	/**
	 * Audio, image and video types map to their own tables, and any other value to the generic
	 * Files table.
	 */
	public static Uri getUriWithDocumentType(int nDocumentType) {
		Uri uri = null;
		
		String strVolumeName = "external";
		switch (nDocumentType) {
		case DocumentTypeManager.DOCUMENT_TYPE_AUDIO:
			uri = MediaStore.Audio.Media.getContentUri(strVolumeName);
			break;
		case DocumentTypeManager.DOCUMENT_TYPE_IMAGE:
			uri = MediaStore.Images.Media.getContentUri(strVolumeName);
			break;
		case DocumentTypeManager.DOCUMENT_TYPE_VIDEO:
			uri = MediaStore.Video.Media.getContentUri(strVolumeName);
			break;
		default:
			uri = MediaStore.Files.getContentUri(strVolumeName);
			break;
		}
		
		return uri;
	}
}
