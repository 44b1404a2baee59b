/*
 * Declares a searcher that starts on a root path and can be stopped.
 */
package com.galrevik.filemanager.adapter;

public interface IFileSearcher {
    void startSearch(final String pathToSearch);

    void stopSearch();
}
