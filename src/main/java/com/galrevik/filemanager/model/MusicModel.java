/*
 * Turns a document group's sub-paths into MusicVo rows through DocumentFilesRender with the audio
 * type. Each row gets a readable size, the path, and a title taken from the file name.
 */
package com.galrevik.filemanager.model;

import android.content.Context;
import android.text.format.Formatter;

import com.galrevik.filemanager.datacenter.DocumentFilesRender;
import com.galrevik.filemanager.datacenter.DocumentTypeManager;
import com.galrevik.filemanager.datastructure.OriginalFileData;
import com.galrevik.filemanager.datastructure.TypedDocumentData;
import com.galrevik.filemanager.entities.MusicVo;
import com.galrevik.filemanager.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc model类
 */
public class MusicModel {

    private static final String TAG = "MusicModel";
    private Context mContext;

    public MusicModel(Context context) {
        mContext = context;
    }

    /**
     * Returns the constant 1 whatever the state; nothing here tracks folders.
     */
    public int getCurrentFolderId() {
        return 1;
    }

    public List<MusicVo> getMusicList(TypedDocumentData item){
        List<MusicVo> list = new ArrayList<MusicVo>();
        DocumentFilesRender dfr = new DocumentFilesRender(mContext, item.mSubPaths, item.mSubPathIds,
                DocumentTypeManager.DOCUMENT_TYPE_AUDIO);
        List<OriginalFileData> ofData = dfr.getFilePathList(-1, -1);
        // A null or empty render result gives an empty list, not null.
        if( ofData == null || ofData.size() <= 0)
            return list;
        for( OriginalFileData of : ofData ){
            MusicVo vo = new MusicVo();
            // formatFileSize gives a short localized string, such as a KB or MB figure, rather
            // than a raw byte count.
            vo.setSizeStr(Formatter.formatFileSize(mContext, of.mSize));
            vo.setPath(of.mPath);
            vo.setTitle(FileUtils.getFileNameFromPath(of.mPath));
            list.add(vo);
        }
        return list;
    }
}
