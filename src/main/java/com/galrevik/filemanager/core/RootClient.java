/*
 * Sends one text request at a time to a local root-helper process over a Unix domain socket and
 * collects its reply. request writes the payload and a terminator, then reads until the collected
 * bytes end with a terminator, keeping the text before it for getResponse. The socket and both
 * streams are fields shared across calls: with keepAlive they stay open for the next request,
 * otherwise they are closed when request returns.
 */
package com.galrevik.filemanager.core;

import android.content.Context;
import android.util.Log;

import com.google.code.juds.UnixDomainSocketClient;
import com.galrevik.filemanager.common.TimeCostAnalyzer;
import com.galrevik.filemanager.core.rootaccess.RAProtocolKeyMap;
import com.galrevik.filemanager.utils.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RootClient {
    private static final String TAG = RootClient.class.getSimpleName();
    private static final String IP = "127.0.0.1";
    private static final int CONNECT_TIMEOUT = 3000;
    /**
     * Four 0xFF bytes are sent after a request that closes the connection, and are also recognized
     * at the end of a reply.
     */
    private static final byte[] END_TAG = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
    /**
     * A single zero byte is sent when the connection stays open, and is also accepted as a reply
     * terminator.
     */
    private static final byte[] DIVIDE_TAG = new byte[1];
    private String responseText = "";
    /**
     * Set to -1 at the start of each request and left there on exceptions; it becomes 0 only when
     * the stream ends before any terminator arrives.
     */
    private int resultCode = 0;
    private UnixDomainSocketClient mUnixSocket = null;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private int port = -1;
    private Context mContext = null;

    public RootClient(Context context, int port) {
        this.mContext = context;
        this.port = port;
    }

    public boolean request(String data) {
        return request(data, false);
    }

    /**
     * With keepAlive false the socket is closed on every exit path, so each call opens a new one.
     * With true, the socket and streams stay in the fields for the next call until close.
     */
    public boolean request(String data, boolean keepAlive) {
        Log.i(TAG, "request data ：" + data);
        TimeCostAnalyzer tc = new TimeCostAnalyzer("RootClient request");
        tc.start();

        try {
            this.resultCode = -1;

            // Created lazily so that a kept-alive connection is reused.
            if (null == mUnixSocket) {
                // socket type 1: stream socket
                mUnixSocket = new UnixDomainSocketClient(TRootServerStartup.getRootServerDomainPath(mContext, port), 1);
            }

            if (null == mOutputStream) {
                mOutputStream = mUnixSocket.getOutputStream();
            }

            int len;
            InputStream reqIns = new ByteArrayInputStream(data.getBytes());
            byte[] buf = new byte[1024];
            while ((len = reqIns.read(buf)) != -1) {
                mOutputStream.write(buf, 0, len);
            }
            reqIns.close();

            if (!keepAlive) {
                mOutputStream.write(END_TAG);
            } else {
                mOutputStream.write(DIVIDE_TAG);
            }
            tc.complete("send finish");

            ByteArray byteArr = new ByteArray(1024);
            byte[] byteBuf = new byte[1024];

            if (null == mInputStream) {
                mInputStream = mUnixSocket.getInputStream();
            }

            // The tail of the whole buffer is tested after each read, so a terminator split across
            // two reads is still found.
            while ((len = mInputStream.read(byteBuf)) != -1) {
                Log.d(TAG, "response data size: " + len);
                byteArr.add(Arrays.copyOf(byteBuf, len));

                boolean isFinish = false;
                int endTagLength = 0;

                if (byteArr.endWith(END_TAG)) {
                    isFinish = true;
                    endTagLength = END_TAG.length;
                } else if (byteArr.endWith(DIVIDE_TAG)) {
                    isFinish = true;
                    endTagLength = DIVIDE_TAG.length;
                }
                if (isFinish) {
                    try {
                        // Cuts off the terminator: a 10-byte reply plus four 0xFF bytes gives size
                        // 14, and the text comes from the first 10 bytes.
                        this.responseText = new String(byteArr.getBytes(), 0, byteArr.size() - endTagLength);
                        Log.i(TAG, "response data ：" + responseText);
                        return true;
                    } catch (OutOfMemoryError err) {
                        err.printStackTrace();
                        return false;
                    }
                }
            }

            this.resultCode = 0;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (!keepAlive) {
                close();
            }
        }
        tc.complete("request finish");
        return false;
    }

    public String getResponse() {
        return this.responseText;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    /**
     * Nulls each field after closing it so that the next request opens a new socket and new
     * streams; does nothing when no socket exists.
     */
    public void close() {
        try {
            if (mUnixSocket != null) {
                mUnixSocket.close();
                mUnixSocket = null;

                if(null != mInputStream){
                    mInputStream.close();
                    mInputStream = null;
                }
                if(null != mOutputStream){
                    mOutputStream.close();
                    mOutputStream = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request envelope with the id and payload under the protocol keys; a JSONObject
     * payload is nested as an object.
     */
    public static String genRequestJson(long id, Object obj) throws JSONException {
        JSONObject reqObj = new JSONObject();
        reqObj.put(RAProtocolKeyMap.PROTOCOL_ID, id);
        reqObj.put(RAProtocolKeyMap.DATA, obj);
        return reqObj.toString();
    }
}
