package com.galrevik.filemanager.common;

/**
 * 载入数据的监听器
 */
@Deprecated
public interface LoadDataListener {
    /**
     * 当载入开始时执行
     */
    void onLoadStart();
    
    /**
     * 当载入结束时执行
     * 
     * @param objs
     */
    void onLoadFinish(Object... objs);
}
