package com.galrevik.filemanager.common;

import java.util.Arrays;
import java.util.List;

/**
 *  将多个文件名的List 与 字符串 相互转换的方法
 *
 */
public class PathsListConverter {

    /**
     * 得到多个文件的名称String list
     * 
     * @param strPathsList 形如 FileName1|FileName2 形式的多个文件名合成的String
     * @return 文件名的字符串List
     */
	public static List<String> resolvePaths(String strPathsList){
		// The bar is escaped because split takes a regex. Trailing empties are dropped: "a|b|"
		// gives [a, b]. The list is fixed-size.
		return Arrays.asList(strPathsList.split("\\|"));
	}
	
	
    /**
     * 将多个文件名字符串合成 FileName1|FileName2...形式的String
     * 
     * @param paths 多个文件路径的list
     * @return 文件路径合成的 FileName1|FileName2... 格式字符串
     */
	public static String codePathsToString(List<String> paths){

        StringBuffer sb = new StringBuffer("");
        int nCount = paths.size();
        for (int i = 0; i < nCount; i++) {
            // ["a", "b"] gives "a|b" and an empty list gives "".
            sb.append((i > 0) ? "|" : "");
            sb.append(paths.get(i));            
        }
        return sb.toString();
	}
}
