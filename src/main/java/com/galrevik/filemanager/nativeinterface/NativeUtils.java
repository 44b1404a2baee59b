package com.galrevik.filemanager.nativeinterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Some native interfaces 
 *
 */
public class NativeUtils {
    /**
     * Load native library in android APK
     */
    static{
        // Loaded on first use of the class, which also covers the native chardet methods used by
        // CharsetDetector.
        System.loadLibrary("native_utils");
    }

    /**
     * Check a file is locked or not.
     * @param strFilePath
     * @return True if the file is locked, otherwise is not.
     */
    public static native boolean checkFileLock(String strFilePath);

    /**
     * @see chmod(2)
     * @param strFilePath
     * @param mode
     */
    public static native int chmod(String strFilePath, long mode);
    
    /**
     * @see stat(2)
     * @param strFilePath Path should use canonical.
     * @return FileStatData if success, otherwise is null
     */
    public static native FileStatData fileStat(String strFilePath);
    
    /**
     * Get user data by uid
     * @param nUid
     * @return null if error
     */
    public static native UnixUserData getUserData(long nUid);
    
    /**
     * Get all user datas
     * @return null if error
     */
    public static native List<UnixUserData> getAllUserDatas();
    
    /**
     * Get all mounted file systems
     */
    public static native List<String> listMounts();
    
    /**
     * @see statvfs(2)
     * @param strMountDir
     */
    public static native FileSystemStatData fileSystemStat(String strMountDir);

    /**
     * Character set detector based on universalchardet
     */
    public static class CharsetDetector {
        /**
         * Each constructor sets exactly one of mDataBuffer or mInputStream.
         */
        private byte[] mDataBuffer = null;
        /**
         * -1 means the stream is read until it ends. A positive value caps the total bytes read.
         */
        private int mLength = -1;
        private InputStream mInputStream = null;

        /**
         * InputStream reader, The data length is depending on the actual length of the
         * stream
         */
        public CharsetDetector(InputStream is) {
            if (is == null) {
                throw new NullPointerException("parameter cannot be null.");
            }
            mInputStream = is;
        }

        /**
         * InputStream reader, read data with a fixed length
         */
        public CharsetDetector(InputStream is, int nReadLength) {
            if (is == null) {
                throw new NullPointerException("parameter cannot be null.");
            }
            if (nReadLength <= 0) {
                throw new RuntimeException("nReadLength cannot smaller than 1");
            }
            mInputStream = is;
            mLength = nReadLength;
        }

        /**
         * Use a byte array as input data
         */
        public CharsetDetector(byte[] dataBuffer) {
            if (dataBuffer == null) {
                throw new NullPointerException("parameter cannot be null.");
            }
            mDataBuffer = dataBuffer;
            mLength = dataBuffer.length;
        }

        /**
         * Detect charset name by using universalchardet, it's fast, but the result is not always correctly.
         * @return The charset name, such as UTF-8 etc, if error, return null
         */
        public synchronized String getCharset() {
            String strRet = null;
            // A negative handle means no detector was created, and nothing is read from the input.
            int nDetector = chardetCreate();
            if(nDetector < 0) {
                return null;
            }
            if(mDataBuffer != null) {
                chardetHandleData(nDetector, mDataBuffer, mDataBuffer.length);
            }
            else if(mInputStream != null) {
                // Reads in chunks of at most 1024 bytes. With a length of 2500 the reads ask for
                // 1024, 1024 and 452 bytes.
                byte[] bBuffer = new byte[1024];
                int nReaded = 0;
                int nReadTotal = 0;
                int nReadLeft = 0;
                do {
                    if(mLength > 0) {
                        nReadLeft = mLength - nReadTotal;
                        if(nReadLeft < 0) {
                            break;
                        }
                    }
                    int nReadLength = 0;
                    if(mLength > 0) {
                        nReadLength = Math.min(nReadLeft, bBuffer.length);
                    }
                    else {
                        nReadLength = bBuffer.length;
                    }
                    try {
                        nReaded = mInputStream.read(bBuffer, 0, nReadLength);
                    } catch (IOException e) {
                        // An I/O error stops the reading, but a charset is still asked for from
                        // the bytes already given.
                        e.printStackTrace();
                        break;
                    }
                    // A read of 0 or -1 ends the loop. With a fixed length, the last request is
                    // for 0 bytes, which returns 0 and ends it here.
                    if(nReaded <= 0) {
                        break;
                    }
                    chardetHandleData(nDetector, bBuffer, nReaded);
                    nReadTotal += nReaded;
                } while(nReaded > 0);
            }
            // Data is ended before the charset is queried. The handle is destroyed only after the
            // result has been taken.
            chardetDataEnd(nDetector);
            strRet = chardetGetCharset(nDetector);
            chardetReset(nDetector);
            chardetDestory(nDetector);
            return strRet;
        }
    }

    private static final int RESULT_OK = 0;
    private static final int RESULT_NOMEMORY = -1;
    private static final int RESULT_INVALID_DETECTOR = -2;
    private static final int RESULT_OTHER_FAILS = -128;

    private static native int chardetCreate();

    private static native int chardetHandleData(int nDetector, byte[] bData, int nLength);

    private static native int chardetDataEnd(int nDetector);

    private static native String chardetGetCharset(int nDetector);

    private static native int chardetReset(int nDetector);

    private static native void chardetDestory(int nDetector);
}
