/*
 * Pages through a text file with a sliding window of decoded chunks, each read as PAGE_SIZE bytes
 * and trimmed to a line break. onLoad opens the file and detects its charset, then pageInit fills
 * the window forward from a byte offset. pageUp appends the following chunk and drops the first,
 * while pageDown prepends the preceding chunk and drops the last, so the window keeps its size.
 * The shared byte cursor mCurrentPos is where nextPage reads from and what it advances. saveEdit
 * splices replacement text over the window's byte range through a ".tmp" file, then reLoad reopens
 * the file at the same offset.
 */
package com.galrevik.filemanager.notepad;

import android.content.Context;
import android.util.Log;

import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TFileFactory;
import com.galrevik.filemanager.core.TRandomAccess;
import com.galrevik.filemanager.nativeinterface.NativeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

/**
 * 
 * @note
 * self notepad
 */
public class NotepadReader {
	/**
	 * Byte source for all reads; reLoad replaces it, and saveNewText, saveEdit and close close it.
	 */
	private TRandomAccess mRandomFile;
	/**
	 * Pages in file order; the first page's startPos and the last page's endPos bound the byte
	 * range that saveEdit replaces.
	 */
	private LinkedList<Param> mListBuffer = new LinkedList<Param>();
	/**
	 * prePage reads the bytes just before this offset; nextPage reads from it and moves it
	 * forward.
	 */
	private long mCurrentPos = 0;
	public static final int PAGE_SIZE = 5*1024;
	private static final int PAGE_COUNT = 5;
	public static final String ENCODE_GBK = "GBK";
	public static final String ENCODE_UTF8 = "UTF-8";
	public static final String ENCODE_UTF16BE = "UTF-16BE";
	public static final String ENCODE_UNICODE = "Unicode";
	private String mEncodeType = ENCODE_GBK;
	private long mFileLen = 0;
	private static final String TAG = NotepadReader.class.getSimpleName();
	private String mFileName;
	/**
	 * Goes up once per nextPage and down once per prePage, so it counts pages loaded, not the
	 * window's place in the file.
	 */
	private int mCurrentPage = 0;

	private Context mContext;

	public NotepadReader(Context context) {
		super();
		mContext = context;
	}

	/**
	 * @param file
	 * @throws NullPointerException
	 * @note
	 * load file
	 */
	public void onLoad(String file) throws NullPointerException{
		mFileName = file;
		mRandomFile = TFileFactory.newRandomReadFile(mContext, file);
		if(mRandomFile == null){
			throw new NullPointerException();
		}
		try {
			mFileLen = mRandomFile.length();
			mEncodeType = getCharset(file);
			Log.v(TAG, "mEncodeType:"+mEncodeType);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// An unknown length becomes 102400 bytes, so pageUp still has an end to stop at.
		if(-1 == mFileLen){
			mFileLen = 100*1024;
		}
	}
	
	/**
	 * @param encode
	 * set file encode
	 */
	public void setEncode(String encode){
		if(mListBuffer.size() == 0){
			return;
		}
		Param p = mListBuffer.getFirst();
		mListBuffer.clear();
		if(p != null){
			try {
				mCurrentPos = p.startPos - p.str.getBytes(mEncodeType).length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mEncodeType = encode;
			// The window is rebuilt from the start of the file in the new encoding; it was cleared
			// above because pageInit only appends.
			pageInit(0);
		}
	}

	/**
	 * @note
	 * set a encode automatically
	 */
	public void setAuto(){
		try {
			// With an empty window setEncode returns at once, so only mEncodeType changes.
			mEncodeType = getCharset(mFileName);
			setEncode(mEncodeType);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One page: its byte range startPos to endPos, its decoded text, and a display height that
	 * callers store through the height setters.
	 */
	public class Param{
		long startPos;
		long endPos;
		int height;
		String str;
	}

	/**
	 * recover the initial file
	 */
	public void reLoad(){
		Param p = null;
		if(mListBuffer.size() != 0){
			p = mListBuffer.getFirst();
			mListBuffer.clear();
		}
		// A fresh handle is needed because saveNewText and saveEdit close the old one before
		// calling here.
		mRandomFile = TFileFactory.newRandomReadFile(mContext,mFileName);
		try {
			mFileLen = mRandomFile.length();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(-1 == mFileLen){
			mFileLen = 100*1024;
		}
		if(p != null){
			// Restores the window from the first page's start, or from 0 when nothing was loaded.
			mCurrentPos = p.startPos;
		}else{
			mCurrentPos = 0;
		}
		pageInit(mCurrentPos);
		
	}
	
	private Param prePage(){
		Param param = new Param();
		param.startPos = 0;
		int count = PAGE_SIZE;
		// Reads up to PAGE_SIZE bytes ending at the cursor: a cursor of 12000 reads 6880 to 12000,
		// and a cursor of 3000 reads 0 to 3000.
		if(mCurrentPos - PAGE_SIZE > 0){
			param.startPos = mCurrentPos - PAGE_SIZE;
		}else{
			param.startPos = 0;
			count = (int)mCurrentPos;
		}
		byte[] byte_buffer = new byte[count];
		String str = "";
		try {
			mRandomFile.seek(param.startPos);
			mRandomFile.read(byte_buffer, 0, count);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			str = new String(byte_buffer, mEncodeType);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Away from the file start, text before the first newline is dropped and the newline is
		// kept, so the page begins at a line break.
		if (param.startPos != 0) {
			int index = str.indexOf('\n');
			if (index > 0) {
				str = str.substring(index);
			}
		}
		try {
			int readLen = str.getBytes(mEncodeType).length;
			// startPos is recomputed from the trimmed text so the page ends exactly at the cursor:
			// a cursor of 12000 with 4900 re-encoded bytes gives 7100.
			param.startPos = mCurrentPos - readLen;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		param.endPos = mCurrentPos;
		param.str = str;
		mCurrentPage--;
		return param;
	}
	
	private Param nextPage(){
		Param param = new Param();
		param.startPos = mCurrentPos;
		byte[] byte_buffer = new byte[PAGE_SIZE];
		try {
			mRandomFile.seek(param.startPos);
			int len = mRandomFile.read(byte_buffer, 0, PAGE_SIZE);
			// Returns null at end of file, which stops pageInit and pageUp.
			if(len <= 0){
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			String str = new String(byte_buffer, mEncodeType);
			
			// Cuts before the last newline, so the next page begins with that newline's bytes.
			// Failing that, it cuts at the first NUL character, which is where the buffer's zeroed
			// tail begins after a short read.
			int index = str.lastIndexOf('\n');
			if(index > 0) {  
						str = str.substring(0, index);
			}else if (index <= 0) {
				int endIndex = str.indexOf(0);
	            if (endIndex > 0)
	            	str = str.substring(0, endIndex);
			}
			long readLen = str.getBytes(mEncodeType).length;
			// If the trimmed text encodes to no bytes, the cursor skips a whole PAGE_SIZE so
			// paging cannot stall at one offset.
			if(readLen == 0){
				mCurrentPos += PAGE_SIZE;
			}else{
				mCurrentPos += readLen;
			}
		
			param.endPos = mCurrentPos;
			param.str = str;
			mCurrentPage++;
		} catch (IOException e) {
			e.printStackTrace();
			param = null;
		}
			return param;
	}
	
	/** 
	 * @return boolean
	 * @note
	 * page up
	 */
	public boolean pageUp(){
		boolean ret = false;
		if(mListBuffer.size() == 0){
			return ret;
		}
		Param tmp = mListBuffer.getLast();
		if(tmp != null){
			// Continues from the last page's end; at or past mFileLen nothing is read and the
			// result is false.
			mCurrentPos = tmp.endPos;
		}
		if(mCurrentPos >= mFileLen){
			Log.w(TAG, "pageUp mCurrentPos:"+mCurrentPos+" mFileLen:"+mFileLen);
		}else{
			Param p = nextPage();
			if(p != null){
				mListBuffer.removeFirst();
				mListBuffer.addLast(p);
				ret = true;
			}
		}
		return ret;
	}

	/** 
	 * @return boolean
	 * @note
	 * page down
	 */
	public boolean pageDown(){
		boolean ret = false;
		if(mListBuffer.size() == 0){
			return ret;
		}
		Param tmp = mListBuffer.getFirst();
		// The result is false when the window already starts at byte 0; otherwise the earlier
		// chunk is added in front and the last page is dropped.
		if(tmp.str == null || tmp.startPos == 0){
			System.out.println("pageDown mCurrentPos:"+tmp.startPos);
		}else{
			mCurrentPos = tmp.startPos;
			if(mCurrentPos <= 0){
				System.out.println("pageDown mCurrentPos:"+mCurrentPos);
			}else{
				Param p = prePage();
				mListBuffer.addFirst(p);
				mListBuffer.removeLast();
				ret = true;
			}
		}
		return ret;
	}
	
	
	public int getCurrentPage(){
		return mCurrentPage;
	}
	
	/**
	 * @param startPos
	 * @note
	 * init page
	 */
	public void pageInit(long startPos){
		mCurrentPos = startPos;
		// Appends up to PAGE_COUNT pages and stops early at end of file.
		for(int i = 0;i < PAGE_COUNT;i++){
			Param p = nextPage();
			if(p == null){
				break;
			}
			mListBuffer.addLast(p);
		}
	}

	/**
	 * @param newText
	 * @throws IOException
	 * save edit text to new file
	 */
	public void saveNewText(String newText) throws IOException{
		//创建要写入的文件
		mRandomFile.close();
		// Overwrites the whole file in the current encoding; mRandomFile stays closed, so reLoad
		// must follow.
		TFile writeFile = TFileFactory.newFile(mContext, mFileName);
		
		//要写入的“输出流” 
		OutputStream fop = writeFile.outputStream();
		fop.write(newText.getBytes(mEncodeType));
		fop.flush();
		fop.close();
}

	/**
	 * @param newText
	 * @throws IOException
	 * editor
	 */
	public void saveEdit(String newText) throws IOException {
		if(mListBuffer.size() == 0){
			try {
				// With no window loaded, the text replaces the whole file.
				saveNewText(newText);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			reLoad();
			return;
		}
		Param first = mListBuffer.getFirst();
		Param last = mListBuffer.getLast();
		// The temp file holds bytes 0 to first.startPos, then newText, then everything from
		// last.endPos on. For a window of 7100 to 30000 in a 50000-byte file, it copies 7100
		// bytes, the new text, then 20000 bytes.
		TFile writeFile = TFileFactory.newFile(mContext,mFileName+".tmp");
		OutputStream fop = writeFile.outputStream();
		if(fop == null){
			throw new IOException("create file is error");
		}

		byte[] tmp = new byte[PAGE_SIZE];
		try {
			mRandomFile.seek(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int len;
		try {
			for(long i = first.startPos;i > 0;){
				if(i > PAGE_SIZE){
					len = mRandomFile.read(tmp, 0, PAGE_SIZE);
					fop.write(tmp, 0, len);
					i -= len;
				}else{
					len = mRandomFile.read(tmp, 0, PAGE_SIZE);
					// The last partial chunk writes only the i bytes still owed before the window.
					fop.write(tmp, 0, (int)i);
					i = 0;
					break;
				}
			}
			fop.flush();
			fop.write(newText.getBytes(mEncodeType));
			fop.flush();
			mRandomFile.seek(last.endPos);
			while((len = mRandomFile.read(tmp, 0, PAGE_SIZE)) > -1){
				fop.write(tmp, 0, len);
			}
			fop.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException("edit file is error");
		} finally {
			try {
				fop.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw new IOException("close file is error");
			}
		}

		// Only after the temp file is complete is the original closed, deleted and replaced by the
		// rename.
		mRandomFile.close();
		//削除ファイルデリート
		TFile file = TFileFactory.newFile(mContext, mFileName);
		file.delete();
		if (!writeFile.renameTo(TFileFactory.newFile(mContext, mFileName))) {
			throw new IOException("rename file is error");
		}

		reLoad();
	}
	
	private String getCharset(String fileName) throws IOException { 
		TFile file = TFileFactory.newFile(mContext,fileName); 
		InputStream inputStream = file.inputStream(); 
		NativeUtils.CharsetDetector charsetDetector = new NativeUtils.CharsetDetector(inputStream, 100*1024); 
		String charset = charsetDetector.getCharset(); 
		inputStream.close(); 
		// Falls back to the JVM default encoding when the native detector gives null or an empty
		// name.
		if (charset == null || charset.equals("")) { 
			charset = System.getProperty("file.encoding"); 
			} 
		return charset; 
	} 
	
	/**
	 * Returns the live list, so callers' changes alter the window itself.
	 */
	public LinkedList<Param> getList(){
		return mListBuffer;
	}
	
	/**
	 * @return String
	 */
	public String getText(){
		StringBuffer buf = new StringBuffer();
		for(Param p:mListBuffer){
			if(p != null){
				buf.append(p.str);
			}
		}
		return buf.toString();
	}

	/**
	 * @param page	page num
	 * @return String
	 */
	public String getText(int page){
		String s = "";
		if (page >= mListBuffer.size()){
			return s;
		}
		if(mListBuffer.get(page) == null){
			Log.e(TAG,"getText page:"+page+" is null");
		}else{
			s = mListBuffer.get(page).str;
		}
		return s;
	}

	
	/** 
	 * @return int
	 * @note
	 * get first text scroll Y
	 */
	public int getFirstScroll(){
		int scrollY;
		if(mListBuffer.getFirst() == null){
			scrollY = 0;
			Log.e(TAG,"mListBuffer.getFirst is null");
		}else{
			scrollY = mListBuffer.getFirst().height;
		}
		return scrollY;
	}

	/** 
	 * @return int
	 * @note
	 * get current scroll all Y
	 */
	public int getTextAllScroll(){
		int scrollY = 0;
		// Sums the heights of every page except the last.
		for(int i = 0;i < mListBuffer.size() - 1;i++){
			if(mListBuffer.get(i) == null){
				continue;
			}
			scrollY += mListBuffer.get(i).height;
		}
		return scrollY;
	}
	
	public int getLastTextHeight(){
		return mListBuffer.getLast().height;
	}
	
	public void setLastTextHeight(int heightTotal){
		// The last page gets the total minus the heights of all earlier pages.
		int allHeight = 0;
		for(int i = 0;i < mListBuffer.size() - 1;i++){
			if(mListBuffer.get(i) == null){
				continue;
			}
			allHeight += mListBuffer.get(i).height;
		}
		// With earlier heights of 700 and 800 and a total of 2000, the last page gets 500.
		int height = heightTotal - allHeight;
		mListBuffer.getLast().height = height;
	}
	
	public void setFirstTextHeight(int heightTotal){
		int allHeight = 0;
		// Sums pages from the end down to index 1; the first page gets what remains of the total.
		for(int i = mListBuffer.size()-1;i != 0;i--){
			if(mListBuffer.get(i) == null){
				continue;
			}
			allHeight += mListBuffer.get(i).height;
		}
		int height = heightTotal - allHeight;
		mListBuffer.getFirst().height = height;
	}
	
	public void setTextHeight(int pos,int heightTotal){
		int allHeight = 0;
		if(pos < mListBuffer.size()){
			// heightTotal is the running total through page pos; subtracting the heights before it
			// leaves this page's own height.
			for(int i = 0;i != pos;i++){
				if(mListBuffer.get(i) == null){
					continue;
				}
				allHeight += mListBuffer.get(i).height;
			}
			int height = heightTotal - allHeight;
			if(mListBuffer.get(pos) != null){
				mListBuffer.get(pos).height = height;
			}
		}else{
			Log.e(TAG, "mListBuffer size:"+mListBuffer.size()+" pos:"+pos);
		}
	}
	
	public String getEncodeType(){
		return mEncodeType;
	}

	public void close() {
		if (mRandomFile != null) {
			mRandomFile.close();
			// Nulling the handle makes a second close do nothing.
			mRandomFile = null;
		}
	}

	public int getPages() {
		return mListBuffer.size();
	}

}
