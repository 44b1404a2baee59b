/*
 * Walks a file tree depth-first from a fixed root and passes each existing file and directory to
 * the subclass through fileFound, parents before their children.
 */
package com.galrevik.filemanager.common;

import java.io.File;

public abstract class FileScanner {
	private File mRoot = null;

	public FileScanner(File root) {
		if (root == null) {
			throw new NullPointerException("root cannot be null");
		}
		mRoot = root;
	}

	public void start() {
		scan(mRoot);
	}

	/**
	 * Recursion depth follows the tree depth, and missing entries are skipped without a callback.
	 */
	private void scan(File file) {
		if (file == null) {
			return;
		}
		if (!file.exists()) {
			return;
		}
		fileFound(file);
		if (file.isDirectory()) {
			File[] subFiles = file.listFiles();
			// listFiles() returns null for unreadable directories
			if (subFiles == null) {
				return;
			}
			for (File subFile : subFiles) {
				scan(subFile);
			}
		}
	}

	/**
	 * Also called for the root itself, before its contents are listed.
	 */
	public abstract void fileFound(File file);
}
