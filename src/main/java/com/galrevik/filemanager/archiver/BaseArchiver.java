package com.galrevik.filemanager.archiver;

import com.galrevik.filemanager.common.CommonStaticMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>De/compressor base class. All compressors/decompressors should extend this class.</p>
 * 
 */
public abstract class BaseArchiver {
	
	/**
	 * <p>Represents a file be archived.</p>
	 *
	 */
	public static class ArchivedFile implements Cloneable {
		
		/**
		 * <p>file name</p>
		 */
		public String mName = null;
		
		/**
		 * <p>full path of file inside the archive, such as [abc.txt, abc/1.txt]</p> 
		 */
		public String mPath = null;
		
		/**
		 * <p>size the file being compressed, it equals length of the file when not compressed.</p> 
		 */
		public long mSize = 0;
		
		/**
		 * <p>identify whether a file is directory, true if it is a directory.</p>
		 */
		public boolean mIsDirectory = false;

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
		
	}
	/**
	 * Tree node for one archive entry. Directory nodes have a non-null mSubFiles keyed by a single
	 * path segment. File nodes keep mSubFiles null. Only the root has a null mParent. It is an
	 * inner class, so every node belongs to one archiver instance.
	 */
	public class ArchiveFileTreeNode {
		public ArchivedFile mArchivedFile = null;
		
		public ArchiveFileTreeNode mParent = null;
		
		public Map<String, ArchiveFileTreeNode> mSubFiles = null;

		/**
		 * Nodes are created only by the archiver and its subclasses, through insertFile and the
		 * constructor.
		 */
		protected ArchiveFileTreeNode() {}
	}
	
	/**
	 * <p>listener interface for your compressor to hook the process of unarchive progress.</p>
	 *
	 */
	public static abstract class UnarchiveListener {
		
		public abstract void totalSize(long lSize);
		
		public abstract void filesSizeComplete(String strFilePath, long lSize);
		
		/**
		 * <p>Before the begin of unarchived, may take for a long time, you can use this to let the user 
		 * know what is going on...</p>
		 * 
		 * @param strInfo
		 */
		public abstract void preparing(String strInfo);

		public abstract void unarchiveCompleted();
	}
	
	/**
	 * <p>buffer size using for read file data</p>
	 */
	protected final int BUF_SIZE = 4096;
	
	/**
	 * <p>archive file to read.</p> 
	 */
	protected File mArchiveFile = null;
	
	/**
	 * <p>root node of archived files.</p>
	 */
	protected ArchiveFileTreeNode mRoot = null;

	protected UnarchiveListener mUnarchiveListener = null;
	protected volatile boolean mCancelUnarchiveRequest = false;

	/**
	 * <p>create a compressor which contains archived files from a archive.</p>
	 * @param file
	 */
	public BaseArchiver(File file) {
		if (null == file) {
			throw new NullPointerException("file cannot be null.");
		}
		
		mArchiveFile = file;
		
		// This abstract method is called from the constructor, so a subclass override runs before
		// that subclass's own field initializers. The root gets an empty name and path so that an
		// empty path resolves to it.
		ArchivedFile rootNodeFile = getRootArchived();
		rootNodeFile.mName = "";
		rootNodeFile.mPath = "";
		rootNodeFile.mIsDirectory = true;

		mRoot = new ArchiveFileTreeNode();
		mRoot.mArchivedFile = rootNodeFile;
		mRoot.mSubFiles = new HashMap<String, ArchiveFileTreeNode>();
	}
	
	/**
	 * <p>list file below path</p>
	 * 
	 * @param strPath path of folder to list.
	 * @return null if strPath not exist in archive.
	 */
	public List<ArchivedFile> listFiles(String strPath) {
		List<ArchivedFile> ret = null;
		ArchiveFileTreeNode parentNode = null;
		
		// A null or empty path means the root.
		if (null != strPath && !strPath.equals("")) {
			parentNode = findNode(strPath);
		} else {
			parentNode = mRoot;
		}
		
		// Returns null for a missing path or a file node, and an empty list for an empty
		// directory. The order follows the HashMap, not the archive order.
		if (null != parentNode && null != parentNode.mSubFiles) {
			ret = new ArrayList<ArchivedFile>();
			Collection<ArchiveFileTreeNode> subFiles = parentNode.mSubFiles.values();
			for (ArchiveFileTreeNode node : subFiles) {
				ret.add(node.mArchivedFile);
			}
		}
		
		return ret;
	}
	
	/**
	 * Counts only top-level entries, not the whole tree.
	 */
	public int getRootFileCount() {
		return mRoot.mSubFiles.size();
	}
	
	/**
	 * <p>get a list of ArchivedFile from ArchivedFile which is a directory</p>
	 * @param parent
	 * @return
	 */
	public List<ArchivedFile> listFiles(ArchivedFile parent) {
		List<ArchivedFile> ret = null;
		if (parent.mIsDirectory) {
			String strPath = parent.mPath;
			if (null != strPath) {
				ret = listFiles(strPath);
			}
		}
		return ret;
	}
	
	/**
	 * <p>get the parent of strPath</p>
	 * @param strPath
	 * @return
	 */
	public final ArchivedFile getParent(String strPath) {
		ArchivedFile ret = null;
		ArchiveFileTreeNode node = findNode(strPath);
		if (null != node && null != node.mParent) {
			ret = node.mParent.mArchivedFile;
		}
		return ret;
	}
	
	/**
	 * <p>calculate size of all files which will be decompressed if choose to release from the node</p>
	 * @param node
	 * @return
	 */
	protected long getFilesSize(ArchiveFileTreeNode node) {
		// Adds the node's own size, then its children's. File children are added directly and
		// directory children recurse. Example: a directory (0) holding a.txt (10) and sub/ (0)
		// with b.txt (5) gives 15.
		long lRet = node.mArchivedFile.mSize;
		Map<String, ArchiveFileTreeNode> subNodesMap = node.mSubFiles;
		if (null != subNodesMap) {
			Collection<ArchiveFileTreeNode> subNodes = subNodesMap.values();
			for (ArchiveFileTreeNode subNode : subNodes) {
				if (null == subNode.mSubFiles) {
					lRet += subNode.mArchivedFile.mSize;
				} else {
					lRet += getFilesSize(subNode);
				}
			}
		}
		return lRet;
	}
	
	protected void beforeRelease() {
		// to do nothing
		return ;
	}
	
	protected void afterRelease() throws ArchiverException {
		// to do nothing
		return ;
	}
	
	/**
	 * <p>decompress file into strDstPath.</p>
	 *
	 * @param files
	 * @param strDstPath
	 * @throws ArchiverException
	 */
	public void unarchive(List<ArchivedFile> files, String strDstPath)
			throws ArchiverException {

		// Reset here so that a cancel from a previous run does not abort this one.
		mCancelUnarchiveRequest = false;

		// A first pass only totals the sizes, so totalSize reaches the listener before any
		// progress from releaseFile.
		long lFileSize = 0;
		for (ArchivedFile file : files) {
			String strPath = file.mPath;
			ArchiveFileTreeNode node = findNode(strPath);
			if (null != node) {
				lFileSize += getFilesSize(node);
			}
		}
		if (null != mUnarchiveListener) {
			mUnarchiveListener.totalSize(lFileSize);
		}

		// beforeRelease runs once per call, before any releaseFile. afterRelease and
		// unarchiveCompleted are reached only when no exception escapes the loop.
		beforeRelease();

		for (ArchivedFile file : files) {
			
			// Cancel is polled between entries only. A releaseFile already running is not
			// interrupted here.
			if (mCancelUnarchiveRequest) {
				throw new UserCanceledException();
			}
			
			String strPath = file.mPath;
			ArchiveFileTreeNode node = findNode(strPath);
			if (null != node) {
				unarchive(node, strDstPath);
			}
		}
		
		afterRelease();
		
		if (null != mUnarchiveListener) {
			mUnarchiveListener.unarchiveCompleted();
		}

		return;
	}

	/**
	 * Depth-first, parent before children, so a directory is released before anything inside it.
	 */
	protected void unarchive(ArchiveFileTreeNode node, String strDstPath)
			throws ExtractException, UserCanceledException {
		if (mCancelUnarchiveRequest) {
			throw new UserCanceledException();
		}
		
		ArchivedFile file = node.mArchivedFile;
		releaseFile(file, strDstPath);
		
		Map<String, ArchiveFileTreeNode> subNodesMap = node.mSubFiles;
		if (null != subNodesMap) {
			Collection<ArchiveFileTreeNode> subNodes = subNodesMap.values();
			for (ArchiveFileTreeNode subNode : subNodes) {
				if (mCancelUnarchiveRequest) {
					throw new UserCanceledException();
				}
				
				unarchive(subNode, strDstPath);
			}
		}
	}
	
	/**
	 * <p>find the node by strPath</p>
	 * 
	 * @param strPath
	 * @return null if not found
	 */
	protected ArchiveFileTreeNode findNode(String strPath) {
		ArchiveFileTreeNode ret = null;
		ArchiveFileTreeNode currentNode = mRoot;
		
		// Each segment is looked up one level deeper. split drops a trailing "/", so "a/b/"
		// behaves like "a/b". The result is null as soon as one segment is missing.
		String[] strPathArray = strPath.split("/");
		
		if (CommonStaticMethods.isEmptyStr(strPath)) {
			ret = mRoot;
		} else if (null == strPathArray) {
			ret = currentNode.mSubFiles.get(strPath);
		} else {
			for (String strPathNode : strPathArray) {
				if (null != strPathNode) {
					currentNode = currentNode.mSubFiles.get(strPathNode);
					ret = currentNode;
					if (null == currentNode) {
						break;
					}
				}
			}
		}
		
		return ret;
	}
	
	public void setUnarchiveListener(UnarchiveListener listener) {
		mUnarchiveListener = listener;
	}
	
	public ArchivedFile getRoot() {
		return mRoot.mArchivedFile;
	}
	
	/**
	 * <p> The returned object should be a new instance for each archiver.</p>
	 * @return a instance of ArchivedFile representing root.
	 */
	protected abstract ArchivedFile getRootArchived();
	
	/**
	 * Inserts the entry and creates any missing parent directories. Example: "a/b/c.txt" in an
	 * empty tree creates directory nodes "a" and "a/b", then the file node. Existing nodes are
	 * reused, never replaced, so a later directory entry for "a" keeps the node created here.
	 * Returns the node of the last segment.
	 */
	protected ArchiveFileTreeNode insertFile(ArchivedFile file) {
		ArchiveFileTreeNode ret = null;
		
		if (null == file || null == file.mPath) {
			ret = null;
		} else {
			String strPath = file.mPath;
			String[] strPathArray = strPath.split("/");
			
			ArchiveFileTreeNode currentNode = mRoot;
			if (null != strPathArray) {
				final int nArraySize = strPathArray.length;
				for (int i = 0; i < nArraySize; i++) {
					String strPathNode = strPathArray[i];
					if (null == strPathNode) {
						continue;
					}
					
					ArchiveFileTreeNode nextNode = currentNode.mSubFiles.get(strPathNode);
					if (null == nextNode) {
						// to create a new ArchiveFileTreeNode
						ArchivedFile fileNode = file;
						if (i < nArraySize - 1) {
							// if it is not the last path node, then it must be a directory.
							// create a new ArchivedFile
							fileNode = null;
							try {
								// Intermediate directories are new instances of the entry's
								// runtime class, which needs an accessible no-arg constructor. If
								// that fails, this segment is skipped and the remaining ones
								// attach to the current node.
								fileNode = (ArchivedFile) file.getClass().newInstance();
							} catch (InstantiationException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
							
							if (null == fileNode) {
								continue;
							}
							
							fileNode.mName = strPathNode;
							fileNode.mIsDirectory = true;
							// Children of the root get the bare segment. Deeper nodes join the
							// parent path with "/", matching the mPath format.
							fileNode.mPath = currentNode == mRoot? strPathNode : currentNode.mArchivedFile.mPath + "/" + strPathNode;
						}
						
						ArchiveFileTreeNode node = new ArchiveFileTreeNode();
						node.mParent = currentNode;
						node.mArchivedFile = fileNode;
						if (fileNode.mIsDirectory) {
							node.mSubFiles = new HashMap<String, ArchiveFileTreeNode>();
						}
						currentNode.mSubFiles.put(strPathNode, node);
						
						nextNode = node;
					}
					
					currentNode = nextNode;
				}
				
				ret = currentNode;
			} else {
				ret = new ArchiveFileTreeNode();
				ret.mParent = currentNode;
				ret.mArchivedFile = file;
				if (file.mIsDirectory) {
					ret.mSubFiles = new HashMap<String, ArchiveFileTreeNode>();
				}
				
				currentNode.mSubFiles.put(strPath, ret);
			}
		}
		
		return ret;
	}
	
	/**
	 * <p>implements releasing file logic for specified type of archive.</p>
	 * @param file
	 * @param strDstPath
	 * @throws ExtractException
	 */
	protected abstract void releaseFile(ArchivedFile file, String strDstPath)
			throws ExtractException;
	
	/**
	 * Called from another thread, such as the dialog's cancel, while unarchive runs. The flag is
	 * only polled between nodes.
	 */
	public synchronized void cancelUnarchive() {
		mCancelUnarchiveRequest = true;
	}
}
