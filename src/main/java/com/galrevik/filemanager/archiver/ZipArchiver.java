/*
 * Opens a zip file with the Apache zip library, turning each entry into a ZipArchivedFile handed
 * to insertFile, and extracts single entries under a destination folder. Extraction first keeps
 * the target inside the destination through resolveEntryFile. It then copies the entry in chunks,
 * stops early when mCancelUnarchiveRequest is set, and reports each chunk's byte count to the
 * listener.
 */
package com.galrevik.filemanager.archiver;

import com.galrevik.filemanager.common.CharsetUtil;
import com.galrevik.filemanager.common.CommonStaticMethods;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZipArchiver extends BaseArchiver {
	
	private ZipFile mZipFile = null;
	
	public ZipArchiver(File file) throws IOException {
		super(file);
		mZipFile = new ZipFile(file);
		init();
	}

	@Override
	protected ArchivedFile getRootArchived() {
		return new ZipArchivedFile();
	}
	
	private void init(){
		Enumeration<?> entries = mZipFile.getEntries();
		while(entries.hasMoreElements()){
			ZipArchivedFile af = new ZipArchivedFile(); 
			ZipEntry entry = (ZipEntry)entries.nextElement();
			
			// Names are decoded from the raw name bytes with CharsetUtil's automatic choice of
			// charset, not with the entry's own decoded name.
			byte[] bPath = entry.getRawName();
			af.mPath = CharsetUtil.getStringWithAutoDecision(bPath);
			af.mPath = af.mPath.replaceAll("\\\\", "/"); // normalize backslash separators.
			af.mName = CommonStaticMethods.getFileNameFromPath(af.mPath);
			af.mIsDirectory = entry.isDirectory();
			af.mSize = entry.getSize();
			af.mZipEntry = entry;
			insertFile(af);
		}
	}
	
	@Override
	protected void releaseFile(ArchivedFile archivedFile, String strDstPath) throws ExtractException {
		if (!(archivedFile instanceof ZipArchivedFile)){
			throw new RuntimeException("Object type not matched, crash now.");
		}
		ZipArchivedFile zipFile = (ZipArchivedFile)archivedFile;
		
		ZipEntry entry = zipFile.mZipEntry;
		// Entries without a ZipEntry, such as the root from getRootArchived, are skipped.
		if (null == entry){
			return;
		}
		
		String strPath = strDstPath+File.separator+zipFile.mPath;
		File file = resolveEntryFile(strDstPath, strPath);
		if (zipFile.mIsDirectory){
			if (!file.exists()){
				file.mkdirs();
			}
		} else {
        	// An existing file at the target is replaced, and parent folders are made first so
        	// that createNewFile can succeed.
        	if (file.exists()){
        		file.delete();
        	}
        	
        	if (!file.getParentFile().exists()){
        		file.getParentFile().mkdirs();
        	}
        	 
    		try {
    			file.createNewFile();
	    		InputStream is = mZipFile.getInputStream(entry);
	    		OutputStream os = new FileOutputStream(file);
	    		
	    		byte[] bBuffer = new byte[4096];
	    		
	    		// Copies 4096-byte chunks until the end of the stream or a cancel request; a
	    		// cancel leaves a partial file on disk.
	    		while (!mCancelUnarchiveRequest){
	    			int nReadSize = is.read(bBuffer);
	    			if (nReadSize <= 0){
	    				break;
	    			}
					
					os.write(bBuffer, 0, nReadSize);
					
					// Progress is reported per chunk as a byte count, so a 10000-byte entry
					// reports 4096, 4096 and 1808.
					if (null != mUnarchiveListener){
						mUnarchiveListener.filesSizeComplete(strPath, nReadSize);
					}
				}
				
				os.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new ExtractException();
			} catch (IOException e) {
				e.printStackTrace();
				throw new ExtractException();
			}
		}
	}

	/**
	 * Applies the same containment check as RarArchiver: the canonical target must equal the
	 * destination or lie below it plus a separator.
	 */
	private static File resolveEntryFile(String strDstPath, String strPath) throws ExtractException {
		File file = new File(strPath);
		try {
			String strBase = new File(strDstPath).getCanonicalPath();
			String strTarget = file.getCanonicalPath();
			String strBaseDir = strBase.endsWith(File.separator) ? strBase : strBase + File.separator;
			if (!strTarget.equals(strBase) && !strTarget.startsWith(strBaseDir)) {
				throw new ExtractException();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new ExtractException();
		}
		return file;
	}

	public static class ZipArchivedFile extends ArchivedFile{
		ZipEntry mZipEntry = null;
	}
	
}
