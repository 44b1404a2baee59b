/*
 * Receives one log entry given as priority, tag, message and throwable.
 */
package com.galrevik.filemanager.imageloader;

public interface LogNode {
    /**
     * 在logNode中打印一条日志
     */
    public void println(int priority, String tag, String msg, Throwable tr);
}
