package com.galrevik.filemanager.imageloader;

/**
 * The loaders' AsyncTask: the platform's, whose executeOnExecutor and THREAD_POOL_EXECUTOR the
 * callers use.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
