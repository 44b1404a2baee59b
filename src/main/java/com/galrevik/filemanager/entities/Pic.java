/*
 * A picture entry built on BaseFile that adds a capture date, a rotation angle and a folder id,
 * and can be passed through a Parcel. The path constructor reads the angle from the image. The
 * Context/TFile constructor derives the date from the EXIF GPS stamps.
 */
package com.galrevik.filemanager.entities;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.galrevik.filemanager.common.PictureUtil;
import com.galrevik.filemanager.common.Utils;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.utils.TimeUtils;

import java.util.TimeZone;

public class Pic extends BaseFile implements Parcelable{

	private long date;
	private int orientation;
	private long folderId;
	
	public Pic() {
		super();
	}

	public Pic (String path) {
		super();
		this.path = path;
		if (path != null) {
			this.orientation = PictureUtil.readPictureAngle(path);
		}
	}

	public Pic(Context ctx, TFile file) {
		super(file);
		try {

			ExifInterface exifInterface = new ExifInterface(file.getPath());
			String date = exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
			String time = exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
			// With no GPS date and no GPS time, the date falls back to createTime, which is the
			// file's last-modified time.
			if (Utils.strEmpty(date) && Utils.strEmpty(time)) {
				this.date = createTime;
			} else {
				long gpsTime = TimeUtils.parseDateToMillis(ctx, date + ":" + time, "yyyy:MM:dd:HH:mm:ss");
				// The default zone's raw offset minus UTC's (which is zero) is added, e.g. a UTC+8
				// device adds 28,800,000 ms. Daylight saving is not counted, because raw offsets
				// exclude it.
				int offset = TimeZone.getDefault().getRawOffset() - TimeZone.getTimeZone("UTC").getRawOffset();
				this.date = gpsTime + offset;
			}

		} catch (Exception e) {
			// An EXIF or parse failure is only logged, and date stays at 0, since it is assigned
			// last.
			e.printStackTrace();
		}
	}

	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public String getTitle() {
		return this.getFileName();
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only path, date, modifyTime and fileName are written. CREATOR must read them back in
        // this same order, and all other fields come back at their defaults.
        dest.writeString(this.path);
        dest.writeLong(this.date);
        dest.writeLong(this.modifyTime);
        dest.writeString(this.fileName);
    }
    
    public static final Parcelable.Creator<Pic> CREATOR = new Creator<Pic>() {
        @Override
        public Pic createFromParcel(Parcel source) {
            Pic pic = new Pic();
            pic.path = source.readString();
            pic.date = source.readLong();
            pic.modifyTime = source.readLong();
            pic.fileName = source.readString();
            return pic;
            
        }

        @Override
        public Pic[] newArray(int size) {
            return new Pic[size];
        }
    };

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }
}
