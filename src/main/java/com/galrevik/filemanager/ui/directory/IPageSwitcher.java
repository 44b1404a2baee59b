/*
 * Lets a page report and change its mode, which is one of the integer constants in PageMode, from
 * default through search and file move.
 */
package com.galrevik.filemanager.ui.directory;

public interface IPageSwitcher {
	
	int getMode();
    
    void switchMode(int mode);
		
	public class PageMode {
		public static final int MODE_DEFAULT = 0;
		public static final int MODE_SELECTED = 1;
		public static final int MODE_PASTER = 2;
		public static final int MODE_SEARCH = 3;
		public static final int MODE_MOVE_FILE = 4;
	}
}
