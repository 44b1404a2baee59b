/*
 * Reads a RAR file through junrar, turning each file header into a RarArchivedFile that keeps its
 * header and is handed to insertFile. releaseFile later extracts one such entry under a
 * destination folder, first checking through resolveEntryFile that the resolved path stays inside
 * that folder.
 */
package com.galrevik.filemanager.archiver;

import android.util.Log;

import com.galrevik.filemanager.common.CommonStaticMethods;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RarArchiver extends BaseArchiver {
	private final String TAG = RarArchiver.class.getSimpleName();
	private Archive mArchive = null;

	public RarArchiver(File file) throws RarException, IOException {
		super(file);
		// Headers are read in the constructor, so an unreadable archive fails here with
		// RarException or IOException.
		mArchive = new Archive(file);
		init();
	}

	@Override
	protected ArchivedFile getRootArchived() {
		return new RarArchivedFile();
	}

	private void init() {
		while (true) {
			FileHeader fileHeader = mArchive.nextFileHeader();
			if (null == fileHeader) {
				break;
			}

			RarArchivedFile af = new RarArchivedFile();
			// Uses the wide name for Unicode headers. Backslashes are then turned into slashes, so
			// "dir\a.txt" becomes "dir/a.txt" and names split on '/'.
			af.mPath = fileHeader.isUnicode() ? fileHeader.getFileNameW()
					: fileHeader.getFileNameString();
			af.mPath = af.mPath.replaceAll("\\\\", "/"); // normalize backslash separators.
			af.mName = CommonStaticMethods.getFileNameFromPath(af.mPath);
			af.mIsDirectory = fileHeader.isDirectory();
			af.mSize = fileHeader.getUnpSize();
			af.mFileHeader = fileHeader;
			insertFile(af);
		}
	}

	@Override
	protected void releaseFile(ArchivedFile archivedFile, String strDstPath)
			throws ExtractException {
		String strClassName = archivedFile.getClass().getSimpleName();
		Log.d(TAG, strClassName);
		if (!(archivedFile instanceof RarArchivedFile)) {
			throw new RuntimeException("Object type not matched, crash now.");
		}

		RarArchivedFile rarFile = (RarArchivedFile) archivedFile;

		FileHeader fileHeader = rarFile.mFileHeader;
		// Entries without a header, such as the root from getRootArchived, have nothing to
		// extract.
		if (null == fileHeader) {
			return;
		}

		String strPath = strDstPath + File.separator + rarFile.mPath;
		File file = resolveEntryFile(strDstPath, strPath);
		// Directories are only created. Regular files replace any existing file, get their parent
		// folders made, and are streamed out by junrar, with the stream closed even on failure.
		if (rarFile.mIsDirectory) {
			if (!file.exists()) {
				file.mkdirs();
			}
		} else { // normal files.
			if (file.exists()) {
				file.delete();
			}

			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			try {
				file.createNewFile();
				OutputStream os = new FileOutputStream(file);
				try {
					mArchive.extractFile(fileHeader, os);
				} finally {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new ExtractException();
			} catch (RarException e) {
				e.printStackTrace();
				throw new ExtractException();
			}

			// Reports the entry's full unpacked size once the file is written, not per chunk.
			if (null != mUnarchiveListener) {
				mUnarchiveListener.filesSizeComplete(strPath, rarFile.mSize);
			}
		}

	}

	/**
	 * Rejects entry names that escape the destination: with destination "/sdcard/out", "../x"
	 * resolves to "/sdcard/x" and fails. The added separator also stops "/sdcard/outer" from
	 * passing the prefix test.
	 */
	private static File resolveEntryFile(String strDstPath, String strPath)
			throws ExtractException {
		File file = new File(strPath);
		try {
			String strBase = new File(strDstPath).getCanonicalPath();
			String strTarget = file.getCanonicalPath();
			String strBaseDir = strBase.endsWith(File.separator) ? strBase
					: strBase + File.separator;
			if (!strTarget.equals(strBase) && !strTarget.startsWith(strBaseDir)) {
				throw new ExtractException();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new ExtractException();
		}
		return file;
	}

	public static class RarArchivedFile extends ArchivedFile {
		FileHeader mFileHeader = null;
	}

}
