/*
 * Base for paged queries over the external media volume: subclasses report a row count and fetch
 * rows by offset and limit, using mContext and a selection string.
 */
package com.galrevik.filemanager.datacenter;

import android.content.Context;

public  abstract class MediaDataRequest<T> {
    protected static final String VOLUME_NAME = "external";

    /**
     * Selection clause; '1=1' is kept when null is passed, so every row matches.
     */
    protected String mWhereArgs = "1=1";
    protected Context mContext = null;

    public MediaDataRequest(Context context, String strWhereArgs) {
        if (null == context) {
            throw new NullPointerException("context cannot be null.");
        }

        if (strWhereArgs != null) {
            mWhereArgs = strWhereArgs;
        }

        mContext = context;
    }

    abstract public int queryCount();
    
    abstract public T queryData(int offset, int limit);
}
