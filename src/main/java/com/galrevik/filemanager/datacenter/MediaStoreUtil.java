package com.galrevik.filemanager.datacenter;

import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreUtil {
	/**
	 * 1 maps to audio, 2 to images, 3 to video, and any other value to the generic Files table.
	 */
	public static Uri getUriWithDocumentType(int nDocumentType) {
		Uri uri = null;
		
		String strVolumeName = "external";
		switch (nDocumentType) {
		case 1:
			uri = MediaStore.Audio.Media.getContentUri(strVolumeName);
			break;
		case 2:
			uri = MediaStore.Images.Media.getContentUri(strVolumeName);
			break;
		case 3:
			uri = MediaStore.Video.Media.getContentUri(strVolumeName);
			break;
		default:
			uri = MediaStore.Files.getContentUri(strVolumeName);
			break;
		}
		
		return uri;
	}
}
