/*
 * Contract for a file clipboard: copy takes source files, getSrcFiles returns them, paster puts
 * them into a destination directory as a copy or move with progress callbacks, and clear resets.
 */
package com.galrevik.filemanager.ui.directory;

import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.ui.TPastedOrMove;

import java.util.List;

public interface IFileCopyListener {
	
	public interface OnPastListener {
		void onPasted(int count);
	}
	
	public boolean copy(List<BaseFile> baseFiles);

	public List<BaseFile> getSrcFiles();

	public boolean paster(String destDir,
			TPastedOrMove.OnProgressListener mProgressListener, boolean isMove);

	public void clear();
}
