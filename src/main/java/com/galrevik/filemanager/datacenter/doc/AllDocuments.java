/*
 * Lists and counts document files from the external media store. getCount and queryDocuments build
 * the same where clause through CursorConverter, with txt files included, and hand it to a new
 * DocumentDataRequest. queryDocuments runs its result through BadFileFilter. getCount takes its
 * value straight from a COUNT(*) query, so it skips the empty-path check in the converter and that
 * filter.
 */
package com.galrevik.filemanager.datacenter.doc;

import android.content.Context;

import com.galrevik.filemanager.entities.FileInfo;
import com.galrevik.filemanager.utils.BadFileFilter;

import java.util.List;

/**
 * 查询所有的文档类型的文件的类<br>
 *
 */
public class AllDocuments {

    /**
     * app运行的上下文环境<br>
     * 用于访问android系统资源<br>
     */
    private Context mContext = null;

    /**
     * 构造方法<br>
     * 用指定的contex对象构造实例<br>
     *
     * @param context 指定的上下文对象
     *
     * @throws NullPointerException contex对象为null时抛出
     */
    public AllDocuments(Context context) {
        if (null == context) {
            throw new NullPointerException("context cannot be null, crash.");
        }
        this.mContext = context;
    }

    /**
     * 得到所有文档类文件的个数<br>
     *
     * @return 文档类文件的个数
     */
    public int getCount() {
        String strWhereArgs = makeWhereArgs();

        // 查询数据
        DocumentDataRequest req = new DocumentDataRequest(mContext, strWhereArgs);
        int ret = req.queryCount();

        return ret;
    }

    /**
     * 查询所有文档类文件<br>
     *
     * @return 查询结果
     */
    public List<FileInfo> queryDocuments() {
        String strWhereArgs = makeWhereArgs();

        // 查询数据
        DocumentDataRequest req = new DocumentDataRequest(mContext, strWhereArgs);
        // Passing -1 for both limits asks for every matching row. The list may be null when
        // nothing matches, because CursorConverter returns null instead of an empty list.
        List<FileInfo> ret = req.queryData(-1, -1);

        return new BadFileFilter<FileInfo>().filter(mContext, ret);
    }

    private String makeWhereArgs() {
        // 得到doc等文件的where存储语句
        boolean blTxtIncluded = true;
        String strTypeBaseWhereArgs = CursorConverter.getTypeBaseWhereArgs(blTxtIncluded);
        String ret = strTypeBaseWhereArgs;
        return ret;
    }
}
