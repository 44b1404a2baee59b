/*
 * Reads selected Exif tags of an image file into public fields at construction, and the
 * IOException from the ExifInterface constructor propagates. Missing or empty text tags become
 * null, and missing numeric tags become 0. GPS date and time stamps are combined into a local-time
 * string, and a width or height still at 0 is taken from the image header instead.
 */
package com.galrevik.filemanager.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.galrevik.filemanager.utils.TimeUtils;

import java.io.IOException;
import java.util.TimeZone;

public class TPhotoExifInfo {
	private ExifInterface mExifInterface;
	private String mPath;
	public String latitude;
	public String longitude;
	public int imageWidth;
	public int imageLength;
	public int orientation;
	public String make;
	public String model;
	public int whiteBalance;
	public int flash;
	public String exposureTime;
	public String ISOSpeedRatings;
	public String formatTime;

	public TPhotoExifInfo(Context context, String path) throws IOException {
		mPath = path;
		mExifInterface = new ExifInterface(path);
		init(context);
	}

	private void init(Context context) {
		latitude = getStringAttri(ExifInterface.TAG_GPS_LATITUDE);
		longitude = getStringAttri(ExifInterface.TAG_GPS_LONGITUDE);
		imageWidth = getIntAttri(ExifInterface.TAG_IMAGE_WIDTH);
		imageLength = getIntAttri(ExifInterface.TAG_IMAGE_LENGTH);
		orientation = getIntAttri(ExifInterface.TAG_ORIENTATION);
		make = getStringAttri(ExifInterface.TAG_MAKE);
		model = getStringAttri(ExifInterface.TAG_MODEL);
		whiteBalance = getIntAttri(ExifInterface.TAG_WHITE_BALANCE);
		flash = getIntAttri(ExifInterface.TAG_FLASH);
		exposureTime = getStringAttri(ExifInterface.TAG_EXPOSURE_TIME);
		ISOSpeedRatings = getStringAttri(ExifInterface.TAG_ISO);

		String dataStamp = getStringAttri(ExifInterface.TAG_GPS_DATESTAMP);
		String timeStamp = getStringAttri(ExifInterface.TAG_GPS_TIMESTAMP);
		if (dataStamp != null && timeStamp != null) {
			// Joins the date stamp and the time stamp with a colon so they match the
			// yyyy:MM:dd:HH:mm:ss pattern below.
			String time = dataStamp + ":" + timeStamp;
			long timestamp = TimeUtils.parseDateToMillis(context, time,
					"yyyy:MM:dd:HH:mm:ss");

			// Exif内部的时间是utc时间，需要校准成当前时区时间
			long curZoneOffset = TimeZone.getDefault().getRawOffset();
			long utcZoneOffset = TimeZone.getTimeZone("UTC").getRawOffset();
			// Raw offsets ignore daylight saving, and the UTC offset is 0, so in a zone at UTC+8
			// this adds 28,800,000 ms.
			timestamp += (curZoneOffset - utcZoneOffset);

			formatTime = TimeUtils.convertMillisToDate(context, timestamp,
					"MM/dd/yyyy hh:mm:ss a");
		}

		// Decoding with inJustDecodeBounds reads only the dimensions without allocating pixels. It
		// replaces both values even when only one of them was 0.
		if (imageWidth == 0 || imageLength == 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mPath, options);
			imageLength = options.outHeight;
			imageWidth = options.outWidth;
		}
	}

	private String getStringAttri(String name) {
		String value = mExifInterface.getAttribute(name);
		if (value != null && ! value.equals("")) {
			return value;
		}
		return null;
	}

	private int getIntAttri(String name) {
		int value = 0;
		String valueStr = mExifInterface.getAttribute(name);
		if (valueStr == null || valueStr.equals("")) {
			return 0;
		}
		try {
			// A value that is not an integer, such as a fraction, leaves value at 0.
			value = Integer.valueOf(valueStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}

}
