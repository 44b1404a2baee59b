/*
 * Holds one file open on the root server across calls. open sends a read-open or write-open FILEIO
 * request and, on success, sets isOpened and keeps its RootClient; seek, read and write then send
 * further FILEIO requests on that same client. Data travels as base64 inside JSON, and reads and
 * writes are split into requests of at most MAX_BYTE bytes. open, seek, length and each read or
 * write chunk throw IOException on the main thread. open must succeed before seek, read or write,
 * and close drops the client so the object can be opened again.
 */
package com.galrevik.filemanager.core;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.core.rootaccess.RAProtocolId;
import com.galrevik.filemanager.core.rootaccess.RAProtocolKeyMap;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TRootIO {
    /**
     * Caller-side whence codes that seek maps to the protocol's own values; any other number makes
     * seek throw.
     */
    public static final int SEEK_SET = 1;
    public static final int SEEK_CUR = 2;
    public static final int SEEK_END = 3;
    public static final int MODE_READ = 1;
    public static final int MODE_WRITE = 2;
    /**
     * Largest number of raw bytes per read or write request; base64 makes the JSON payload about a
     * third larger.
     */
    private static final int MAX_BYTE = 8192;
    private Context context;
    /**
     * Set only by a successful open and cleared by close or by a reply with SUCCEED other than 1;
     * it guards seek and every chunk.
     */
    private boolean isOpened = false;
    private String path;
    /**
     * Created lazily by open and reused for every later request until close sets it back to null.
     */
    private RootClient client;
    public TRootIO(Context context) {
       this.context = context;
    }

    /**
     * Returns false rather than throwing when the request fails, when SUCCEED is not 1, or when
     * the reply is not valid JSON. Any mode other than MODE_READ opens for writing.
     */
    public boolean open(String path, int mode) throws IOException {
        if(Looper.getMainLooper() == Looper.myLooper()){
            throw new IOException("cannot run in UI thread");
        }
        TRootServerStartup.start(context);
        this.path = path;
        JSONObject jo = new JSONObject();
        try {
            if (MODE_READ == mode) {
                jo.put(RAProtocolKeyMap.FileIO.OP_TYPE, RAProtocolKeyMap.FileIO.VAL_RD_OPEN);
            } else {
                jo.put(RAProtocolKeyMap.FileIO.OP_TYPE, RAProtocolKeyMap.FileIO.VAL_WR_OPEN);
            }
            jo.put(RAProtocolKeyMap.File.PATH, path);
            String request = RootClient.genRequestJson(RAProtocolId.REQ_FILEIO, jo);
            // A second open before close reuses the existing RootClient.
            if (client == null) {
                int port = SpConfig.getRootPort(context);
                client = new RootClient(context, port);
            }
            boolean bRet = client.request(request, true);
            if (bRet) {
                String strRet = client.getResponse();
                JSONObject json = new JSONObject(strRet);
                JSONObject joData = json.getJSONObject(RAProtocolKeyMap.DATA);
                int success = joData.getInt(RAProtocolKeyMap.Response.SUCCEED);
                if (1 == success) {
                    isOpened = true;
                    return true;
                } else {
                    isOpened = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the new offset from SEEK_RESULT, or -1 if the request fails or SUCCEED is not 1;
     * length relies on seek(0, SEEK_END) returning the file size.
     */
    public long seek(long offset, int where) throws IOException {
        if(Looper.getMainLooper() == Looper.myLooper()){
            throw new IOException("cannot run in UI thread");
        }
        if(!isOpened){
            throw new IOException("file unopen");
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put(RAProtocolKeyMap.FileIO.OP_TYPE, RAProtocolKeyMap.FileIO.VAL_LSEEK);
            if(SEEK_SET==where){
                jo.put(RAProtocolKeyMap.FileIO.SEEK_WHENCE, RAProtocolKeyMap.FileIO.VAL_SEEK_SET);
            } else if(SEEK_CUR==where){
                jo.put(RAProtocolKeyMap.FileIO.SEEK_WHENCE, RAProtocolKeyMap.FileIO.VAL_SEEK_CUR);
            } else if(SEEK_END==where){
                jo.put(RAProtocolKeyMap.FileIO.SEEK_WHENCE, RAProtocolKeyMap.FileIO.VAL_SEEK_END);
            } else{
                // Thrown before any request is sent and not caught below, so it reaches the
                // caller.
                throw new IOException("where invalid");
            }
            jo.put(RAProtocolKeyMap.FileIO.SEEK_OFFSET,offset);
            String request = RootClient.genRequestJson(RAProtocolId.REQ_FILEIO, jo);
            boolean bRet = client.request(request, true);
            if (bRet) {
                String strRet = client.getResponse();
                JSONObject json = new JSONObject(strRet);
                JSONObject joData = json.getJSONObject(RAProtocolKeyMap.DATA);
                int success = joData.getInt(RAProtocolKeyMap.Response.SUCCEED);
                if (1 == success) {
                    long curOff = joData.getLong(RAProtocolKeyMap.FileIO.SEEK_RESULT);
                    return curOff;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Splits the range into chunks of at most MAX_BYTE and sends them in order. For example, 20000
     * bytes from offset 0 go as 8192 at 0, 8192 at 8192 and 3616 at 16384. The first failed chunk
     * returns false, with earlier chunks already written, and a byteCount of 0 returns true
     * without a request.
     */
    public boolean write(byte[] b, int byteOffset, int byteCount) throws IOException {
        int needWriteByteCount = byteCount;
        while(needWriteByteCount>0){
            int writeCount = Math.min(needWriteByteCount,MAX_BYTE);
            // byteCount minus needWriteByteCount is the number already sent, so this is where the
            // next unsent chunk starts.
            boolean suc = doWrite(b,byteOffset+byteCount-needWriteByteCount,writeCount);
            if(!suc){
                return false;
            }
            needWriteByteCount-=writeCount;
        }
        return true;
    }

    /**
     * Sends one chunk: OP_SIZE carries the raw byte count and BASE64STREAM only the bytes in the
     * given range. Returns false on a failed request, a SUCCEED other than 1 or a JSON error.
     */
    public boolean doWrite(byte[] b, int byteOffset, int byteCount) throws IOException {
        if(Looper.getMainLooper() == Looper.myLooper()){
            throw new IOException("cannot run in UI thread");
        }
        if(byteCount>MAX_BYTE){
            throw new IOException("write bytes is over max");
        }
        if(!isOpened){
            throw new IOException("file unopen");
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put(RAProtocolKeyMap.FileIO.OP_TYPE, RAProtocolKeyMap.FileIO.VAL_WRITE);
            jo.put(RAProtocolKeyMap.FileIO.OP_SIZE, byteCount);
            String base64Data = Base64.encodeToString(b, byteOffset,byteCount,Base64.DEFAULT);
            jo.put(RAProtocolKeyMap.FileIO.BASE64STREAM, base64Data);
            String request = RootClient.genRequestJson(RAProtocolId.REQ_FILEIO, jo);
            boolean bRet = client.request(request, true);
            if (bRet) {
                String strRet = client.getResponse();
                JSONObject json = new JSONObject(strRet);
                JSONObject joData = json.getJSONObject(RAProtocolKeyMap.DATA);
                int success = joData.getInt(RAProtocolKeyMap.Response.SUCCEED);
                if (1 == success) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps asking for up to MAX_BYTE bytes at the next free position until byteCount is filled or
     * doRead reports end of file, so a short reply is followed by another request. For example,
     * with 10000 bytes wanted and 3000 left, the first call returns 3000, the second asks for 7000
     * at offset+3000 and gets -1, and 3000 is returned. When nothing is read, including when
     * byteCount is 0, the result is -1.
     */
    public int read(byte[] b, int byteOffset, int byteCount) throws IOException {
        int totalReadNum = 0;
        int needReadByteCount = byteCount;
        while(needReadByteCount>0){
            int readNum = doRead(b, byteOffset+byteCount-needReadByteCount,Math.min(MAX_BYTE,needReadByteCount));
            if(-1==readNum){//EOF
                break;
            }
            totalReadNum += readNum;
            needReadByteCount -= readNum;
        }
        if(totalReadNum == 0){
            totalReadNum = -1;
        }
        return totalReadNum;
    }


    /**
     * Returns -1 at end of file; a failed request or a malformed reply throws.
     */
    private int doRead(byte[] b, int byteOffset,int byteCount) throws IOException {
        if(Looper.getMainLooper() == Looper.myLooper()){
            throw new IOException("cannot run in UI thread");
        }
        if(byteCount>MAX_BYTE || !isOpened){
            throw new IOException("write bytes is over max or file unopen");
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put(RAProtocolKeyMap.FileIO.OP_TYPE, RAProtocolKeyMap.FileIO.VAL_READ);
            jo.put(RAProtocolKeyMap.FileIO.OP_SIZE, byteCount);
            String request = RootClient.genRequestJson(RAProtocolId.REQ_FILEIO, jo);
            boolean bRet = client.request(request, true);
            if (bRet) {
                String strRet = client.getResponse();
                JSONObject json = new JSONObject(strRet);
                JSONObject joData = json.getJSONObject(RAProtocolKeyMap.DATA);
                int success = joData.getInt(RAProtocolKeyMap.Response.SUCCEED);
                if (1 == success) {
                    // A reported size of 0 is how end of file is recognized, and the reported size
                    // is what the method returns.
                    int readByteCount = joData.getInt(RAProtocolKeyMap.FileIO.OP_SIZE);
                    if(readByteCount==0){
                        return -1;
                    }
                    String base64Data = joData.getString(RAProtocolKeyMap.FileIO.BASE64STREAM);
                    byte[] byte_data = Base64.decode(base64Data, Base64.DEFAULT);
                    // The decoded data must fit in the requested count, so the copy below stays
                    // within byteCount bytes from byteOffset.
                    if(byte_data.length>byteCount){
                        throw new IOException("buffer is too short");
                    }
                    System.arraycopy(byte_data,0,b,byteOffset,byte_data.length);
                    return readByteCount;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after a failed request, a SUCCEED other than 1 or a caught JSONException, so
        // every failure other than end of file reaches the caller as an IOException.
        throw new IOException("read file is error");
    }

    /**
     * Measures the size by remembering the current offset, seeking to the end, then seeking back.
     * With the position at 100 in a 5000-byte file, it returns 5000 and leaves the position at
     * 100. If the first seek fails, it returns -1 without moving.
     */
    public long length() throws IOException {
        if(Looper.getMainLooper() == Looper.myLooper()){
            throw new IOException("cannot run in UI thread");
        }
        long curOffset = seek(0, TRootIO.SEEK_CUR);
        long length = -1;
        if(-1 != curOffset) {
            length = seek(0, TRootIO.SEEK_END);
            seek(curOffset, TRootIO.SEEK_SET);
        }
        return length;
    }


    /**
     * Can be called repeatedly or before open, since a null client is skipped.
     */
    public void close(){
        if(client != null){
            client.close();
            client = null;
        }
        isOpened = false;
    }

}
