/*
 * Reads the selected document groups for a type from the DocumentsSelectedStore singleton and
 * builds a synthetic "All" entry that merges their sub-paths. It can also count those groups and
 * record the last accessed group in DocumentTypeManager. setLastType recognizes the "All" entry by
 * its description and stores null in its place.
 */
package com.galrevik.filemanager.model;

import android.content.Context;

import com.galrevik.filemanager.datacenter.DocumentFilesRender;
import com.galrevik.filemanager.datacenter.DocumentTypeManager;
import com.galrevik.filemanager.datacenter.DocumentsSelectedStore;
import com.galrevik.filemanager.datastructure.TypedDocumentData;

import java.util.ArrayList;
import java.util.List;

public class CommonModel {
    private Context mContext;
    private DocumentsSelectedStore documentStore;

    public CommonModel(Context ctx) {
        mContext = ctx;
        documentStore = DocumentsSelectedStore.getInstance();
    }

    @Deprecated
    public List<TypedDocumentData> getAppInfos(int type) {
        List<TypedDocumentData> apps = documentStore.getSelectedDocuments(mContext, type);

        TypedDocumentData all = new TypedDocumentData();
        all.mDocumentType = type;
        all.mDescription = "All";
        all.mSubPaths = new ArrayList<String>();
        if(apps != null){
            for(TypedDocumentData app : apps){
                // Each group's file count comes from a DocumentFilesRender built from that group's
                // sub-paths and ids; the All entry gets no count.
                DocumentFilesRender dfr = new DocumentFilesRender(mContext, app.mSubPaths, app.mSubPathIds, type);
                app.mFileNum = dfr.getFileCount();
                all.mSubPaths.addAll(app.mSubPaths);
            }
        } else {
            // The store can return null, so an empty list is created to still hold the All entry.
            apps = new ArrayList<TypedDocumentData>();
        }
        // Index 0 keeps the aggregate first: if the store returns two groups, the result is All
        // followed by both groups in store order.
        apps.add(0, all);
        return apps;
    }

    @Deprecated
    public TypedDocumentData getAllAppInfo(int type) {
        // Builds the same merged All entry as getAppInfos but counts no files; when the store
        // returns null, All comes back with an empty sub-path list.
        List<TypedDocumentData> apps = documentStore.getSelectedDocuments(mContext, type);
        TypedDocumentData all = new TypedDocumentData();
        all.mDocumentType = type;
        all.mDescription = "All";
        all.mSubPaths = new ArrayList<String>();
        if(apps != null){
            for(TypedDocumentData app : apps){
                all.mSubPaths.addAll(app.mSubPaths);
            }
            return all;
        }
        return all;
    }

    @Deprecated
    public TypedDocumentData getLastType(int type,boolean  needAll){
        // needAll is ignored, so this always returns the merged All entry.
        return getAllAppInfo(type);
    }

    public void setLastType(int type,TypedDocumentData result) {
        // A null result, a result with no sub-path list, or the synthetic All entry all clear the
        // stored last access to null.
        if(result == null || result.mSubPaths  == null || result.mDescription.equals("All")){
            DocumentTypeManager.getInstance().setLastAccessDocument(mContext, type,null);
        }else {
            DocumentTypeManager.getInstance().setLastAccessDocument(mContext, type, result);
        }
    }
        public int getTypeNum(int type){
       // Counts the selected groups for the type without the All entry; a null from the store
       // counts as zero.
       List<TypedDocumentData> data= documentStore.getSelectedDocuments(mContext, type);
        if(data == null){
            return  0;
        }else {
            return data.size();
        }
    }
}
