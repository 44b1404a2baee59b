/*
 * Contract that lets a host ask a fragment to reload its data, from cache or not, now or later.
 */
package com.galrevik.filemanager.ui;

/**
 * A fragment whose data its host can ask to reload, now or on its next resume.
 */
public interface IFragmentDataRefresh {
    public void notifyDataRefresh(boolean useCache, boolean immediate);
}
